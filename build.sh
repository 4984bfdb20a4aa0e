#!/usr/bin/env bash
# Unpacks the AARs Maven fetched, compiles the resources with aapt into R.java and a resource apk
# for Robolectric, and makes the host name and certificate of the API stand-in. Argument: target/.
set -eu
trap 'echo "build.sh failed at line $LINENO: $BASH_COMMAND" >&2' ERR
t=$1 root=$(cd "$(dirname "$0")" && pwd)
res=(-S "$root/src/main/res") pkgs=()
rm -rf "$t/aar"
for aar in "$t"/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")") name=$(basename "$aar" .aar) d="$t/aar/$name"
    classes="$t/classes"; [ "$scope" = test ] && classes="$t/test-classes"
    mkdir -p "$d" "$classes"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$t/aars"
gen="$t/generated-sources/aapt"
mkdir -p "$gen" "$t/generated-test-resources/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J "$gen" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=diy.fazzbe.stylecost
EOF

api="$t/api"
if [ ! -f "$api/trust.p12" ]; then
    mkdir -p "$api"
    printf '127.0.0.1 wallpaper-api.example\n127.0.0.1 localhost\n' > "$api/hosts"
    keytool -genkeypair -keystore "$api/server.p12" -storepass changeit -alias api -keyalg RSA \
        -dname CN=wallpaper-api.example -ext san=dns:wallpaper-api.example -validity 3650 2>/dev/null
    keytool -exportcert -keystore "$api/server.p12" -storepass changeit -alias api -file "$api/api.crt"
    keytool -importcert -noprompt -keystore "$api/trust.p12" -storepass changeit -alias api -file "$api/api.crt"
fi
