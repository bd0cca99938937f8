#!/usr/bin/env bash
# Run by maven-antrun-plugin in phase initialize, after dependency:copy-dependencies filled target/deps/main (runtime
# scope) and target/deps/test (test scope), in repository layout.
# 1. Stages the sources that are in the build into target/src-main: src/main/java and the stand-ins in stubs/, less
#    what tools/left-out.txt names (see README).
# 2. Every AAR (also those that POMs name as jars, from aar-as-jar-repo/): classes.jar + libs/*.jar are unzipped into
#    target/aar-classes/{main,test}, copied afresh into target/classes and target/test-classes at every build (kapt
#    must see the AAR classes but not last build's generated ones).
# 3. res/ of main-scope AARs is compiled with src/main/res by Debian's aapt into target/app.ap_, with R.java for the
#    app package, the extra packages and every library package.
# 4. com/android/tools/test_config.properties tells Robolectric where the resource apk is.
set -euo pipefail
BASE="$1"; FRAMEWORK_RES="$2"; APP_PKG="$3"; EXTRA_PKGS="$4"
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "ERROR: needs Debian's aapt and $FRAMEWORK_RES: apt-get update && apt-get install -y aapt android-framework-res" >&2; exit 1
fi
T="$BASE/target"; cd "$BASE"

rm -rf "$T/src-main"; mkdir -p "$T/src-main"
cp -a src/main/java/. "$T/src-main/"
shopt -s globstar nullglob
for s in stubs/*/; do [ "$s" = stubs/server/ ] || cp -a "$s". "$T/src-main/"; done
while read -r pattern; do
  pattern=${pattern%%#*}; pattern=$(echo "$pattern" | xargs); [ -n "$pattern" ] || continue
  (cd "$T/src-main" && rm -rf $pattern)
done < tools/left-out.txt
shopt -u globstar nullglob

STAMP="$T/.android-prepared"
inputs=$( ( (cd "$T/deps" && find . -type f -printf '%p %s\n' | sort); find src/main/res src/main/assets src/main/AndroidManifest.xml -type f -printf '%p %T@\n' 2>/dev/null; cat "$0") | md5sum | cut -d' ' -f1)
fresh_class_dirs() {
  rm -rf "$T/classes" "$T/test-classes"; mkdir -p "$T/classes" "$T/test-classes/com/android/tools"
  cp -a "$T/aar-classes/main/." "$T/classes/"; cp -a "$T/aar-classes/test/." "$T/test-classes/"
  cp "$T/test_config.properties" "$T/test-classes/com/android/tools/"
}
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$inputs" ] && [ -f "$T/app.ap_" ]; then
  fresh_class_dirs; echo "android prep up to date"; exit 0
fi

rm -rf "$T/aar-classes" "$T/aar-res"; mkdir -p "$T/aar-classes/main" "$T/aar-classes/test" "$T/aar-res"
libres=(); libpkgs=()
while read -r rel; do
  case "$rel" in
    *.aar) f="$T/deps/test/$rel" ;;
    *.jar) f="$BASE/aar-as-jar-repo/${rel%.jar}.aar"; [ -f "$f" ] || continue ;;
    *) continue ;;
  esac
  name=${rel%.*}; name=${name//\//_}
  if [ -e "$T/deps/main/$rel" ]; then dest="$T/aar-classes/main"; main=1; else dest="$T/aar-classes/test"; main=0; fi
  tmp=$(mktemp -d); unzip -q -o "$f" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/versions/*' -d "$dest" 2>/dev/null || true; done
  if [ $main = 1 ] && [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    if [ ! -d "$T/aar-res/$name" ]; then mv "$tmp/res" "$T/aar-res/$name"; libres+=("$T/aar-res/$name"); fi
  fi
  if [ $main = 1 ] && [ -f "$tmp/AndroidManifest.xml" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$tmp/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && libpkgs+=("$pkg")
  fi
  rm -rf "$tmp"
done < <(cd "$T/deps/test" && find . -type f \( -name '*.aar' -o -name '*.jar' \) | sed 's#^\./##' | sort)
# Debian's aapt (v1, framework of API 29) knows no newer attributes and not the aapt2 <id> tag
grep -rlE 'android:(lStar)' "$T/aar-res" 2>/dev/null | xargs -r sed -i -E '/android:lStar/d'
grep -rl '<id name=' "$T/aar-res" 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'

pkgs=$(printf '%s\n' "$EXTRA_PKGS" "${libpkgs[@]}" | tr ':' '\n' | grep -v "^$APP_PKG\$" | grep -v '^$' | sort -u | paste -sd: -)
manifest=src/main/AndroidManifest.xml; res=(); assets=()
[ -d src/main/res ] && res=(-S src/main/res)
[ -d src/main/assets ] && assets=(-A src/main/assets)
if [ ! -f "$manifest" ]; then   # until the app has its manifest: an empty one, so that library R classes exist
  manifest="$T/EmptyManifest.xml"; echo "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"$APP_PKG\"/>" > "$manifest"
fi
for r in "${libres[@]}"; do res+=(-S "$r"); done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f --auto-add-overlay -M "$manifest" "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" -F "$T/app.ap_" -m -J "$T/generated-sources/r" --extra-packages "$pkgs"
cat > "$T/test_config.properties" <<PROPS
android_resource_apk=$T/app.ap_
PROPS
fresh_class_dirs
echo "$inputs" > "$STAMP"
echo "android prep: ${#libres[@]} library res dirs, $(echo "$pkgs" | tr ':' '\n' | wc -l) extra R packages"
