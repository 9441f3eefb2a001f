#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path and links the Android resources with
# Debian's aapt: R for the app's packages and each linked library, and the resource package
# (target/resources.ap_) that Robolectric loads through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/r" && mkdir -p "$t/r" "$t/classes/com/android/tools"
res=(-S src/main/res)
pkgs=com.garvetix:com.uu.uuinvite:com.zalvitec.android.sdk
for a in "$t"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" 'classes.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x "META-INF/*" 2>/dev/null || true
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
done
link() {
  aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk "$@"
}
link -F "$t/resources.ap_"
# Debian's aapt writes every R.java into the -J folder itself, so each package gets a run of its own.
for p in ${pkgs//:/ }; do
  mkdir -p "$t/r/$p" && link -J "$t/r/$p" --custom-package "$p"
done
cat > "$t/classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
END
