#!/bin/bash
# Makes R, Manifest and the resource file from src/main/res, the manifest and the AARs' res (Debian's aapt),
# with the map jars' assets (their icons and data) and the search SDK's overlay icons (stubs/assets, with the
# search stand-in), and unzips the AARs' classes onto the class path.
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
for f in $T/aar/*/*.aar; do d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $f -d $d; done
# classes.jar: main AARs -> target/classes, androidx.test AARs -> target/test-classes
for d in $T/aar/main/*/ $T/aar/test/*/; do
  out=$T/classes; case $d in $T/aar/test/*) out=$T/test-classes;; esac
  mkdir -p $out; [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
done
res=(-S src/main/res); pkgs=()
for d in $T/aar/main/*/; do
  [ -d $d/res ] && res+=(-S $d/res)
  [ -s $d/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW "${res[@]}" \
  -A $T/jar-assets/assets -A stubs/assets -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixvovan.e_running
P
