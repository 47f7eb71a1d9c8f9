#!/usr/bin/env bash
# Build step (Maven's generate-sources): puts the AARs' classes on the class path, relocates the
# kotlin-android-extensions compiler plugin for kotlin-maven-plugin, and makes R and the resources
# apk with aapt in one call, so the app's and every library's ids match.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x && mkdir -p $T/aar-x $T/classes $T/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > $T/plugin/rules.txt
java -cp "$T/plugin/*" org.pantsbuild.jarjar.Main process $T/plugin/rules.txt \
  $T/plugin/kotlin-android-extensions-*.jar $T/plugin/android-extensions.jar

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_
