#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path, and links the app's and
# their resources with aapt2 into target/resources.ap_ plus R classes for each package.
set -euo pipefail
T=target
rm -rf $T/aar $T/flat $T/generated-sources/r && mkdir -p $T/aar $T/flat $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
libs=() pkgs=()
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o $T/flat/$n.zip
    libs+=(-R $T/flat/$n.zip); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link --warn-manifest-validation -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --stable-ids src/main/res-ids.txt --auto-add-overlay "${libs[@]}" $T/flat/app.zip \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}"):com.motorola.aiservices.sdk:com.motorola.focal"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
