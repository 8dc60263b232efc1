#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every AAR dependency to target/aar/<scope>/<groupId>.<artifactId>-<version>.aar.
#  1. unpack each AAR; its classes.jar (+ libs/*.jar) -> target/classes (compile scope)
#     or target/test-classes (test scope), i.e. onto the javac / surefire class paths
#  2. aapt: app res + library res -> R.java for the app and every library package
#     (target/generated-sources/r) + binary resources apk (target/resources.ap_)
#  3. com/android/tools/test_config.properties (read by Robolectric) -> target/test-classes
set -euo pipefail

base=$(cd "$1" && pwd)
target=$base/target
aars=$target/aar
gen=$target/generated-sources/r
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml

command -v aapt >/dev/null && [ -f "$framework" ] ||
    { echo "need aapt and $framework: apt-get install -y aapt android-framework-res" >&2; exit 1; }

package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

extract() { # extract <zip> <dir>
    mkdir -p "$2"
    if command -v unzip >/dev/null; then
        unzip -qo "$1" -d "$2"
    else
        (cd "$2" && jar xf "$1")
    fi
}

# 1. Library classes
for aar in "$aars"/*/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    extract "$aar" "$dir"
    case $aar in
        "$aars"/test/*) dest=$target/test-classes ;;
        *)              dest=$target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then extract "$jar" "$dest"; fi
    done
done

# 2. Resources: app res first (wins), then the res/ of every compile-scope AAR as overlays
res_args=(-S "$base/src/main/res")
packages=()
for dir in "$aars"/compile/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then # library has resource symbols -> its code may use <package>.R
        packages+=("$(package_of "$dir/AndroidManifest.xml")")
    fi
done
asset_args=()
if [ -d "$base/src/main/assets" ]; then asset_args=(-A "$base/src/main/assets"); fi
extra_packages=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
    -M "$manifest" \
    -I "$framework" \
    "${res_args[@]}" "${asset_args[@]}" \
    --extra-packages "$extra_packages" \
    -J "$gen" \
    -F "$target/resources.ap_"
# aapt writes a Manifest.java for <permission> elements; the package has its own Manifest class
rm -f "$gen/com/bralanix/emespy/Manifest.java"

# 3. Robolectric "build system" config
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$(package_of "$manifest")
PROPS
