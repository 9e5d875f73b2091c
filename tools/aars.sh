#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that Maven resolved (their
# classes onto the class path) and runs aapt once to make R and the resource package that
# Robolectric loads. Arguments: the build directory and the framework-res.apk for aapt's -I.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
rm -rf "$aars"
mkdir -p "$aars" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"

res_args=()
packages=()
n=0
unpack() { # $1: file listing AARs, $2: where their classes go
  local list=$1 classes=$2
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | grep -v '^$' > "$list.lines" || true
  while read -r aar; do
    n=$((n + 1))
    dir=$aars/$n-$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$classes" && jar xf "$j")
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      packages+=("$pkg")
    fi
  done < "$list.lines"
}
unpack "$target/aars-runtime.txt" "$target/classes"
# Test-scope AARs not already on the runtime list (androidx.test and the like).
if [ -s "$target/aars-test.txt" ]; then
  tr ':' '\n' < "$target/aars-test.txt" | grep -vxF -f <(tr ':' '\n' < "$target/aars-runtime.txt") \
    | paste -sd: > "$target/aars-test-only.txt" || true
  unpack "$target/aars-test-only.txt" "$target/test-aar-classes"
fi
rm -rf "$target/classes/META-INF/MANIFEST.MF" "$target/test-aar-classes/META-INF/MANIFEST.MF"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
