#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, links the app's resources with theirs into R and a
# resources apk, and tells Robolectric where both are. Run by the build: bash build/aapt.sh target
set -euo pipefail
t=$1
res=(-S src/main/res)
pkgs=()
for dir in main test; do
  out=$t/classes; [ $dir = test ] && out=$t/test-classes
  mkdir -p "$out"
  for aar in "$t"/aar/$dir/*.aar; do
    x=$t/aar/x/$(basename "$aar" .aar)
    rm -rf "$x"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    [ $dir = main ] || continue
    [ -d "$x/res" ] && res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  done
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package ru.obberio.puncher \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
PROPS
# The leaderboard stand-in's self-signed key for both host names; the tests trust it.
[ -f "$t/stub.p12" ] || keytool -genkeypair -keystore "$t/stub.p12" -storetype PKCS12 \
  -storepass puncher -alias stub -keyalg RSA -validity 3650 -dname CN=scores.example \
  -ext SAN=dns:scores.example,dns:leaderboard.example >/dev/null 2>&1
