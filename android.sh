#!/bin/bash
# android.sh: Maven runs it in generate-sources (see pom.xml). It unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes.jar into target/classes (test-only
# ones into target/test-classes), links the app's and the AARs' resources with aapt into
# target/resources.ap_ and R sources, and tells Robolectric where that apk and the manifest are.
set -euo pipefail
t=target
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  classes=$t/classes
  if [[ $aar == */test/* ]]; then
    [[ -f $t/aar/main/$name.aar ]] && continue
    classes=$t/test-classes
  fi
  dir=$t/aar/unpacked/$name
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  mkdir -p "$classes"
  [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$classes"
  [[ $classes == "$t/classes" ]] || continue
  if [[ -d $dir/res ]]; then
    # aapt v1 does not know the <id name="..."/> shorthand that some AARs' values use.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
  fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
