// The native video ad's end card: run in the ad's page once the video ends.
document.body.innerHTML =
    '<a href="https://advertiser.example/endcard" style="display:block;height:100%;background:#1565C0;' +
    'color:#fff;font:24px sans-serif;text-align:center;padding-top:40%">Example Advertiser: learn more</a>';
