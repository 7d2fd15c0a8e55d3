#!/usr/bin/env bash
# Run by the build (generate-sources) in target/: unpacks the AARs that Maven copied to aar/, puts
# their classes into classes/, compiles the app's and the AARs' resources with aapt into R and
# resources.ap_, and tells Robolectric where that file is.
set -e
rm -rf aar-x
mkdir -p aar-x classes/com/android/tools generated-sources/r
S=
P=
for a in aar/*.aar; do
  d=aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ ! -f "$j" ] || unzip -qo "$j" -d classes
  done
  if [ -d "$d/res" ]; then
    # aapt 1 refuses <id name="…"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' {} +
    S="$S -S $d/res"
  fi
  [ ! -s "$d/R.txt" ] || P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ --extra-packages "${P#:}"
echo "android_resource_apk=$PWD/resources.ap_" > classes/com/android/tools/test_config.properties
