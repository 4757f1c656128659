#!/bin/bash
# Generates R.java (app package + every AAR's package + extra packages) and a
# binary resources apk for Robolectric, with Debian's aapt (apt-get install aapt android-framework-res).
# Usage: aapt.sh <basedir> <build dir> <framework-res.apk> <extra packages, colon separated>
set -euo pipefail
BASEDIR=$1
TARGET=$2
FRAMEWORK=$3
EXTRA=$4
GEN="$TARGET/generated-sources/r"
OUT="$TARGET/robolectric"
AARS="$TARGET/aars/main"
rm -rf "$GEN" && mkdir -p "$GEN" "$OUT"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

# App res first: with aapt 1 the first -S wins, later ones are overlays (--auto-add-overlay adds new names).
args=(-S "$BASEDIR/src/main/res")
pkgs=()
[ -n "$EXTRA" ] && pkgs+=("$EXTRA")
if [ -d "$AARS" ]; then
  for d in "$AARS"/*/; do
    d=${d%/}
    [ -d "$d/res" ] && args+=(-S "$d/res")
    if [ -f "$d/AndroidManifest.xml" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
fi
extra=$(IFS=:; echo "${pkgs[*]}")
ASSETS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${args[@]}" "${ASSETS[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
# com.fenrino.Manifest is checked in; the copy aapt writes for the C2D permission would clash
rm -f "$GEN/com/fenrino/Manifest.java"
echo "aapt: R.java for $(find "$GEN" -name R.java | wc -l) packages, $OUT/resources.ap_"
