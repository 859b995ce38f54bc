#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs, links the resources with aapt into R.java,
# links the sources that the pom's exclusion list leaves in, writes Robolectric's
# test_config.properties and builds the core stand-in's JNI library.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
rm -rf "$t/aar-x" "$t/generated-sources/r" "$t/src-in"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes" "$t/src-in" "$t/native"

res_args=() pkgs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$t/aar-x/$name
  mkdir -p "$d"
  unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  if [ -d "$d/res" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(com.rennotia.blueparrottsdk)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$t/resources.ap_"

# The sources the pom's exclusion list (the first argument) doesn't name
excl=$(tr -s ' \t' '\n\n' <<<"${1:-}")
(cd "$base/src/main/java" && find . -name '*.java' -o -name '*.kt') | sed 's|^\./||' | while read -r f; do
  grep -qxF "$f" <<<"$excl" || { mkdir -p "$t/src-in/$(dirname "$f")"; ln -sf "$base/src/main/java/$f" "$t/src-in/$f"; }
done

mkdir -p "$t/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.JalsaNo.Main\n' \
  "$t/resources.ap_" "$base/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"

if [ -d "$base/stubs/mt_core" ]; then
  jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$t/native/libmt_core.so" "$base"/stubs/mt_core/*.c
fi
