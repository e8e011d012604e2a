#!/usr/bin/env bash
# Run by pom.xml in generate-sources: unpacks the AARs that Maven copied to target/aars (their
# classes.jar into target/classes, test-only ones into target/test-classes), builds the native
# stand-ins of stubs/jni into target/jni, and runs aapt to make R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar $T/classes $T/test-classes $T/jni $T/generated-sources/r

# Packages whose R the code uses; those with an R.java in src/main/java are left out.
R_PACKAGES=$(tr '\n' ':' < build/r-packages.txt | sed 's/:$//')

ress=()
pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$name" in
      androidx.test*) out=$T/test-classes ;;
      *) out=$T/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qqo "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    touch "$dir/.done"
  fi
  case "$name" in androidx.test*) continue ;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && ress+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s:' "${pkgs[@]}")$R_PACKAGES

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  --ignore-assets '!.svn:!.git:!.ds_store:!*.scc:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*~:!builtin_params' \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F $T/resources.ap_
# aapt refuses non-ASCII asset names (the built-in parameter plists): added to the package as they are
[ -d src/main/assets/builtin_params ] && jar --update --file $T/resources.ap_ --no-manifest -C src/main assets/builtin_params
# H5 modules are kept as plain pages in assets/webH5/<module>/_pages (aapt skips "_" folders) and go
# into the package zipped, as assets/webH5/<module>/<module>.zip, which the web view unpacks
# (a folder _<name> other than _pages goes in as <name>.zip)
for pages in src/main/assets/webH5/*/_*; do
  [ -d "$pages" ] || continue
  m=$(basename "$(dirname "$pages")"); z=${pages##*/_}; [ "$z" = pages ] && z=$m; mkdir -p $T/h5/assets/webH5/$m
  jar --create --no-manifest --file $T/h5/assets/webH5/$m/$z.zip -C "$pages" .
  jar --update --file $T/resources.ap_ --no-manifest -C $T/h5 assets/webH5/$m/$z.zip
done

# Native stand-ins: stubs/jni/<lib>.c becomes target/jni/lib<lib>.so
if ls stubs/jni/*.c >/dev/null 2>&1; then
  jhome=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  for c in stubs/jni/*.c; do
    so=$T/jni/lib$(basename "$c" .c).so
    if [ ! -f "$so" ] || [ "$c" -nt "$so" ]; then
      gcc -shared -fPIC -O1 -I"$jhome/include" -I"$jhome/include/linux" -o "$so" "$c"
    fi
  done
fi
