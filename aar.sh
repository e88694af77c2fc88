#!/bin/sh
# Run by Maven (generate-sources) in the project dir, after maven-dependency-plugin wrote the paths
# of all AAR dependencies to target/aars. Unpacks them, puts their classes into target/classes, and
# makes R.java (compiled into target/classes) and target/res.apk (read by Robolectric) with aapt.
set -e
T=$PWD/target S= P=
rm -rf $T/aar $T/classes $T/generated-sources/r
mkdir -p $T/classes $T/aar $T/generated-sources/r
for a in $(tr : ' ' < $T/aars); do
  d=$T/aar/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $T/classes; done
  [ ! -d $d/res ] || S="$S -S $d/res"
  [ ! -s $d/R.txt ] || P="$P:$(grep -om1 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)"
done
# aapt v1 rejects two aapt2-isms found in AAR values: <id name=../> and formats re-declared on android: attrs.
sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  $T/aar/*/res/values*/*.xml
aapt package -f -m --non-constant-id --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/res.apk --extra-packages ${P#:}
javac -nowarn --release 8 -d $T/classes $(find $T/generated-sources/r -name R.java)
