#!/usr/bin/env bash
# Called by the pom (generate-sources). Unpacks the AARs that maven-dependency-plugin copied to
# <build>/aars/{main,test}/*.aar, then runs Debian's aapt to generate R.java for the app and for
# every AAR package (--extra-packages) and to package the resource apk that Robolectric loads.
# Usage: tools/aapt.sh <basedir> <build dir>
set -euo pipefail
BASEDIR="${1:?basedir}"
TARGET="${2:?build dir}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN="$TARGET/generated-sources/aapt"
APK="$TARGET/resources.ap_"

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aapt.sh: needs Debian's aapt: apt-get update && apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

extract() { # extract <archive> <dest dir>
  rm -rf "$2"; mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

for aar in "$TARGET"/aars/main/*.aar "$TARGET"/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  dir="${aar%.aar}"
  [ "$dir/.unpacked" -nt "$aar" ] || { extract "$aar" "$dir"; touch "$dir/.unpacked"; }
done

res_args=()   # the first -S wins when the same resource is defined twice: app first
[ -d "$BASEDIR/src/main/res" ] && res_args+=(-S "$BASEDIR/src/main/res")
# The app R is also written into the packages whose code imports an R of its own that no
# library brings (the core SDK, the ad SDK resource packages, the WeChat pay module, GDT).
pkgs=(com.core.sdk com.yq.adt.bd com.yq.adt.qq com.yq.adt.impl com.sx.wxpay com.qq.e)
for dir in "$TARGET"/aars/main/*/; do
  manifest="$dir/AndroidManifest.xml"
  [ -f "$manifest" ] || continue
  pkg=$(tr '\n' ' ' < "$manifest" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && pkgs+=("$pkg")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")

asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")

tmp="$GEN.tmp"
rm -rf "$tmp"
mkdir -p "$tmp" "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$tmp" \
  -F "$APK" \
  ${extra:+--extra-packages "$extra"}
# Only replace R.java files whose content changed, so an unchanged build does not recompile everything.
(cd "$tmp" && find . -name '*.java') | while read -r f; do
  cmp -s "$tmp/$f" "$GEN/$f" || { mkdir -p "$(dirname "$GEN/$f")"; cp "$tmp/$f" "$GEN/$f"; }
done
(cd "$GEN" && find . -name '*.java') | while read -r f; do [ -f "$tmp/$f" ] || rm -f "$GEN/$f"; done
rm -rf "$tmp"
echo "aapt.sh: R.java for the app + ${#pkgs[@]} library packages -> $GEN; resources -> $APK"
