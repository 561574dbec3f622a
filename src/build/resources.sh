#!/usr/bin/env bash
# Android part of the Maven build, run in generate-sources after maven-dependency-plugin has
# copied the AARs to target/aars (main) and target/test-aars (test only).
# Arguments: project dir, build dir.
#  1. Each AAR is unpacked to target/aars/<name>/; its classes.jar (and libs/*.jar) is unzipped
#     into target/classes (test-only AARs into target/test-classes), which javac, kapt, kotlinc
#     (see pom.xml) and surefire all have on their class paths.
#  2. aapt (Debian) links the app's res/ with every library's res/ against framework-res.apk
#     into the resource APK, and writes R.java for the app (a source root) and for each library
#     package whose classes use its R (compiled here into target/classes).
#  3. com/android/tools/test_config.properties tells Robolectric where the APK, manifest and
#     assets are (binary resource mode).
# Skipped when nothing it reads changed since the last run.
set -euo pipefail
base=$1 out=$2
manifest=$base/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
stamp=$out/android-resources.stamp
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$manifest" "$out/aars" "$out/test-aars" "$0" \
      -newer "$stamp" -print -quit 2>/dev/null)" ]; then
  exit 0
fi
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "needs aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

unpack() { # folder of .aar files, class destination
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack "$out/aars" "$out/classes"
unpack "$out/test-aars" "$out/test-classes"

res=()
for dir in "$out"/aars/*/res; do
  # androidx.core 1.7+ declares android:lStar (API 31), which this framework-res lacks; newer
  # libraries write ids as <id name=".."/>, which this aapt reads only as <item type="id" ..>.
  grep -rlZ -e 'android:lStar' -e '<id name=' "$dir" |
    xargs -0r sed -i -e '/android:lStar/d' -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' || true
  res+=(-S "$dir")
done
# Library packages whose classes read their R (e.g. androidx/leanback/R$id).
libs=$(for jar in "$out"/aars/*/classes.jar; do unzip -p "$jar" '*.class' 2>/dev/null |
         grep -aoE '[a-z][a-z0-9_]*(/[a-z][a-z0-9_]*)+/R\$[a-z]+' || true; done |
       sed 's|/R\$.*||' | sort -u | tr / . | paste -sd:)
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)

assets=$base/src/main/assets
[ -d "$assets" ] || { assets=$out/assets; mkdir -p "$assets"; }
rm -rf "$out/r"
mkdir -p "$out/r" "$out/generated-sources/r/${app//.//}"
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res[@]}" \
  -A "$assets" -I "$framework" -F "$out/resources.apk" -J "$out/r" --extra-packages "$libs"
mv "$out/r/${app//.//}/R.java" "$out/generated-sources/r/${app//.//}/R.java"
find "$out/r" -name R.java -print0 | xargs -0r javac -nowarn -encoding UTF-8 -d "$out/classes"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.apk
android_merged_manifest=$manifest
android_merged_assets=$assets
android_custom_package=$app
PROPS
touch "$stamp"
