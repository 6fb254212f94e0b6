#!/usr/bin/env bash
# Package app resources + every AAR's res/ into one resource APK and generate R.java for
# the app package and for every library package that ships resources (--extra-packages).
# Library res is staged and patched first, because Debian's aapt (v1, Android 10) links
# against the API 29 framework and predates some aapt2-only syntax:
#   * <id name="x"/>                    -> <item type="id" name="x"/>   (aapt2-only tag)
#   * @android:color/<unknown>          -> #ff808080  (Android 12 system_* palette colours)
#   * @android:dimen/<unknown>          -> 16dp       (system_app_widget_background_radius)
#   * style <item name="android:<unknown attr>"> and <attr name="android:<unknown>"/> lines
#     are deleted (clipToOutline, lStar)
# usage: aapt-package.sh <manifest> <app res dir> <out R dir> <out apk> <stage dir> <aar dir>...
set -euo pipefail
manifest=$1; appres=$2; rdir=$3; apk=$4; stage=$5; shift 5
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$stage"; mkdir -p "$stage"
args=(-S "$appres")
pkgs=()
for aardir in "$@"; do
  [ -d "$aardir" ] || continue
  for lib in "$aardir"/*/; do
    lib=${lib%/}
    [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ] || continue
    name=$(basename "$lib")
    cp -r "$lib/res" "$stage/$name"
    args+=(-S "$stage/$name")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  done
done

known=$(aapt dump resources "$framework" 2>/dev/null \
  | sed -n 's/.*spec resource 0x[0-9a-f]* android:\([a-z]*\/[A-Za-z0-9_.]*\).*/\1/p' | sort -u)
used=$(grep -rhoE '@android:[a-z]+/[A-Za-z0-9_.]+|name="android:[A-Za-z0-9_]+"' "$stage" \
  | sed -E 's/^@android://; s/^name="android:([^"]*)"/attr\/\1/' | sort -u)
unknown=$(comm -23 <(echo "$used") <(echo "$known"))
sedscript="$stage.sed"
{
  echo 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
  for u in $unknown; do
    t=${u%%/*}; n=${u#*/}
    case $t in
      attr)  echo "/<item name=\"android:$n\">/d"; echo "/<attr name=\"android:$n\"[^>]*\/>/d" ;;
      color) echo "s#@android:color/$n\\b#\\#ff808080#g" ;;
      dimen) echo "s#@android:dimen/$n\\b#16dp#g" ;;
      *) echo "unhandled framework reference @android:$u" >&2; exit 1 ;;
    esac
  done
} > "$sedscript"
find "$stage" -name '*.xml' -print0 | xargs -0 sed -i -f "$sedscript"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$rdir"; mkdir -p "$rdir" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$manifest" -I "$framework" \
  "${args[@]}" \
  -J "$rdir" --extra-packages "$extra" \
  -F "$apk"
# packages whose R.java the project keeps by hand (their ids pinned in public.xml): drop aapt's copy
for pkg in ${OWN_R_PACKAGES:-}; do rm -f "$rdir/${pkg//.//}/R.java"; done
