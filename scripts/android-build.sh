#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs, compiles the resources with Debian's aapt v1
# into the R classes and target/resources.ap_, and lays out the sources that are in the build.
# Argument 1: the first-commit files not yet in the build (pom.xml's excluded.sources), paths under src/main/java.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -f $t/resources.ap_
rm -rf $t/aar $t/aapt $t/generated-sources/aapt $t/included-sources
mkdir -p $t/aar $t/aapt $t/generated-sources/aapt $t/classes $t/test-classes $t/included-sources

# Sources in the build: every file under src/main/java but the excluded ones, linked into one tree.

excluded=$(printf '%s\n' "${1:-}" | sed 's/^[[:space:]]*//; s/[[:space:]]*$//' | grep -v '^$' || true)
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | sort |
  grep -vxF -f <(printf '%s\n' "$excluded" | grep -v '^$' || echo '//none//') |
  while read -r f; do
    mkdir -p "$t/included-sources/$(dirname "$f")"
    ln -s "$root/src/main/java/$f" "$t/included-sources/$f"
  done

# AARs: classes on the classpath (main ones in target/classes, test ones in target/test-classes), res for aapt.
res_args=()
packages=()
for kind in main test; do
  [ -d $t/aars/$kind ] || continue
  for aar in $t/aars/$kind/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$kind/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    out=$t/classes; [ $kind = test ] && out=$t/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class'
    done
    if [ $kind = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 reads neither <id name/>, format= on android: attrs in styleables, nor forward @id references.
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ s|(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"|\1|g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ s|<attr format="[^"]*"[[:space:]]+name="android:|<attr name="android:|g' {} +
      find "$dir/res" -name '*.xml' \( -path '*/layout*' -o -path '*/xml*' -o -path '*/menu*' \) -exec sed -i 's|="@id/|="@+id/|g' {} +
      res_args+=(-S "$dir/res")
    fi
    if [ $kind = main ] && [ -f "$dir/AndroidManifest.xml" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done

# android:lStar (API 31) which framework-res (API 29) lacks.
mkdir -p $t/aapt/supplement/res/values
cat > $t/aapt/supplement/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $t/aapt/supplement/res/values/attrs.xml <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $t/aapt/supplement/AndroidManifest.xml -S $t/aapt/supplement/res \
  -I $framework -F $t/aapt/android-supplement.apk

app_packages=com.chat.base:com.chat.uikit:com.chat.login:cn.telrenix.im.livekit:cn.telrenix.im.file:cn.telrenix.im.crystalgift:com.chat.video
extra=$(printf '%s:' "${packages[@]}")$app_packages
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I $framework -I $t/aapt/android-supplement.apk -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -J $t/generated-sources/aapt --extra-packages "$extra" -F $t/resources.ap_ 2>&1 | grep -v 'ResTable_typeSpec' || true
[ -f $t/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }
# The first commit holds these two R classes with fixed ids.
rm -f $t/generated-sources/aapt/androidx/recyclerview/R.java $t/generated-sources/aapt/androidx/lifecycle/runtime/R.java

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.elvirex.im.local
PROPS
