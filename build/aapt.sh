#!/usr/bin/env bash
# Unpacks the AAR dependencies (Maven puts no AAR on a class path) and makes R with Debian's aapt.
# Run by Maven (exec-maven-plugin) in generate-sources, after copy-dependencies put the AARs in target/aars.
set -euo pipefail
cd "$(dirname "$0")/.."          # the project root
t=target
EXTRA=(com.aldatia.authclient_three com.aldatia.niceplayfivestarrate com.aldatia.niceplaygb)  # packages whose code uses R
rm -rf $t/aar; mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
S=(); P=("${EXTRA[@]}")
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  dest=$t/classes; case "$d" in *monitor*) dest=$t/test-classes;; esac   # androidx.test:monitor is for tests only
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$dest"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S+=(-S "$d/res"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets --auto-add-overlay --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
# Robolectric (binary resources, its default) reads the compiled resources from here:
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.obvifen.x3dgame
P
