#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (classes into target/classes, res and
# manifest into target/aar/<name>) and has aapt build R and the resource package from
# src/main/res and each AAR's res. Run by the pom in generate-sources.
set -euo pipefail
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res_args=()
pkgs=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # these two packages' R classes are committed with fixed ids (src/main/res/values/public.xml)
  case "$pkg" in androidx.cardview|com.akamai.media.infiniteacceleration) ;; *) pkgs+=("$pkg");; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -J "$T/generated-sources/r" -F "$T/resources.ap_"
# Robolectric lists an asset folder only from an explicit directory entry, which aapt does not
# write (a device derives folders from the file paths): add one for each folder of src/main/assets.
python3 - "$T/resources.ap_" <<'PY'
import os, sys, zipfile
with zipfile.ZipFile(sys.argv[1], 'a') as apk:
    names = set(apk.namelist())
    for d, _, _ in os.walk('src/main/assets'):
        entry = os.path.relpath(d, 'src/main') + '/'
        if entry != 'assets/' and entry not in names:
            apk.writestr(entry, '')
PY
