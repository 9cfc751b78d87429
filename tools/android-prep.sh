#!/usr/bin/env bash
# Android build steps Maven cannot do itself. Run by exec-maven-plugin in generate-sources.
#  1. explode the AARs that maven-dependency-plugin copied to target/aar/{compile,test}/
#     and unzip their classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes
#  2. aapt (Debian, v1): app res + every AAR's res -> target/resources.ap_ and R.java for
#     every library package that has an R.txt; the app's own R.java is hand-written, so
#     aapt's copy for the manifest package is deleted
#  3. write com/android/tools/test_config.properties (read by Robolectric) to target/test-classes
set -euo pipefail
BASE=$1; T=$2
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
X=$T/aar-exploded
GEN=$T/generated-sources/aapt
GENTEST=$T/generated-test-sources/aapt
rm -rf "$X" "$GEN" "$GENTEST"
mkdir -p "$T/aapt" "$X" "$GEN" "$GENTEST" "$T/classes" "$T/test-classes/com/android/tools"

res_args=(-S "$BASE/src/main/res")
main_pkgs=(); test_pkgs=()
for scope in compile test; do
  [ -d "$T/aar/$scope" ] || continue
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for a in "$T/aar/$scope"/*.aar; do
    d=$X/$scope/$(basename "$a" .aar)
    mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null
    done
    if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
      # aapt v1 does not know aapt2's <id name="x"/> shorthand
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      if [ "$scope" = compile ]; then main_pkgs+=("$pkg"); else test_pkgs+=("$pkg"); fi
    fi
  done
done
# framework attrs newer than API 29 (e.g. android:lStar in androidx.core) are unknown to aapt:
# <attr name="android:X"/> in a declare-styleable becomes a local attr "android_X" (so the
# R.styleable field name R.styleable.Foo_android_X still exists); <item name="android:X"> is dropped
aapt dump resources "$FW" 2>/dev/null | sed -n 's#.*spec resource 0x0101[0-9a-f]* android:attr/\([A-Za-z0-9_]*\).*#\1#p' | sort -u > "$T/aapt/fw-attrs.txt"
vals=$(find "$X" -path '*/res/values*/*.xml')
if [ -n "$vals" ]; then
  for a in $(grep -hoE '<(attr|item) name="android:[A-Za-z0-9_]+"' $vals | sed -E 's/.*android:([A-Za-z0-9_]+)"/\1/' | sort -u | grep -vxF -f "$T/aapt/fw-attrs.txt" || true); do
    echo "android-prep: framework attr android:$a unknown to API-29 framework-res, rewritten"
    sed -i -E "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\" format=\"float|integer|reference|color|dimension|boolean|string\"/>#g; s#<item name=\"android:$a\"[^<]*</item>##g" $vals
  done
fi
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
extra=$(IFS=:; echo "${main_pkgs[*]}:${test_pkgs[*]}")
# framework-res.apk in Debian is API 29: drop manifest attributes it does not know (aapt only;
# Robolectric reads the original text manifest)
sed -E 's/[[:space:]]android:(dataExtractionRules|enableOnBackInvokedCallback|localeConfig)="[^"]*"//g' "$MANIFEST" > "$T/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
  -M "$T/aapt/AndroidManifest.xml" "${res_args[@]}" -I "$FW" \
  $( [ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets" ) \
  -J "$GEN" --extra-packages "$extra" \
  -F "$T/resources.ap_"
# keep the hand-written app R
app_r=$(echo "$app_pkg" | tr . /)/R.java
if [ -f "$BASE/src/main/java/$app_r" ]; then rm -f "$GEN/$app_r"; fi
# library R classes of test-only AARs go to test sources
for p in "${test_pkgs[@]}"; do
  rp=$(echo "$p" | tr . /); mkdir -p "$GENTEST/$rp"; mv "$GEN/$rp/R.java" "$GENTEST/$rp/R.java"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$app_pkg
PROPS
echo "android-prep: $(ls "$T/aar/compile" | wc -l) main AARs, $(ls "$T/aar/test" 2>/dev/null | wc -l) test AARs, R for ${#main_pkgs[@]}+${#test_pkgs[@]} library packages"
