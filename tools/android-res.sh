#!/bin/bash
# Unpacks the support-library AARs onto the class path, makes R with aapt from src/main/res and the
# manifest, and writes Robolectric's test_config.properties.
# usage: android-res.sh <basedir> <targetdir> <app.package> [extra:packages]
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$2; APP_PKG=$3; EXTRA=${4:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
GEN="$T/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# unpack one set of AARs; extract their classes into $2 once per AAR version (stamp files)
unpack_set() { # set classesDir
  local set=$1 out=$2 a n d l
  mkdir -p "$T/aars-$set"
  for a in "$T/aar-files/$set"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar); d="$T/aars-$set/$n"
    if [ ! -f "$out/.aar-$n" ] || [ "$a" -nt "$out/.aar-$n" ]; then
      rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
      for l in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$l" ] && (cd "$out" && jar xf "$l")
      done
      rm -rf "$out/META-INF"; touch "$out/.aar-$n"
    fi
  done
}
unpack_set main "$T/classes"
unpack_set test "$T/test-classes"

res_args=(-S "$BASE/src/main/res")   # first -S wins on duplicates: the app overrides the libraries
pkgs=()
for d in "$T"/aars-main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
[ -n "$EXTRA" ] && pkgs+=("$EXTRA")
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  "${res_args[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$GEN" -F "$T/resources.ap_"
# the checked-in Manifest.java stays the only one
rm -f "$GEN/${APP_PKG//.//}/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
P
