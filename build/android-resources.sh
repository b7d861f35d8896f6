#!/usr/bin/env bash
# Android resource + AAR step for a Maven build (run by exec-maven-plugin in generate-sources).
#
#   android-resources.sh BASEDIR BUILDDIR RUNTIME_LIST TEST_LIST
#
# RUNTIME_LIST / TEST_LIST: files written by maven-dependency-plugin:build-classpath
# (one path a line, resolution order) for scope runtime and scope test. Only *.aar lines are used.
#
# It
#  1. unzips every AAR once into BUILDDIR/aar/<name>/
#  2. copies each AAR's classes.jar (+ libs/*.jar) contents into BUILDDIR/classes (runtime AARs)
#     or BUILDDIR/test-classes (AARs only the tests need, e.g. androidx.test:monitor),
#     so both javac/kotlinc and surefire see them (Maven puts no AAR on a class path)
#  3. copies app + AAR res/ to BUILDDIR/aapt/res/*, rewriting the few aapt2-only constructs
#     that Debian's aapt (v1) rejects
#  4. runs aapt package against framework-res.apk (API 29): resources apk + R.txt
#  5. writes R.java for the app package (all symbols) and for every AAR package whose
#     R.txt is non-empty (only the symbols that AAR declares, ids from the app's table)
#  6. writes BuildConfig.java for the app package (unless the sources have one)
#  7. writes BUILDDIR/test-classes/com/android/tools/test_config.properties for Robolectric
#  8. copies src/main/java (and the stand-ins in stubs/src/main/java) less the paths in build/excluded.txt and build/kept-out.txt into
#     BUILDDIR/main-src, the source root that kotlinc and javac read
#
# Environment (all optional): AAPT, FRAMEWORK_RES, MIN_SDK, TARGET_SDK, APP_PACKAGE,
# MANIFEST (default BASEDIR/src/main/AndroidManifest.xml), RES_DIR, ASSETS_DIR,
# VERSION_CODE, VERSION_NAME, BUILD_TYPE (debug), DEBUG (true).
set -euo pipefail

BASEDIR=$1; B=$2; RUNTIME_LIST=$3; TEST_LIST=$4
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MIN_SDK=${MIN_SDK:-21}
TARGET_SDK=${TARGET_SDK:-35}
MANIFEST=${MANIFEST:-$BASEDIR/src/main/AndroidManifest.xml}
RES_DIR=${RES_DIR:-$BASEDIR/src/main/res}
ASSETS_DIR=${ASSETS_DIR:-$BASEDIR/src/main/assets}

command -v "$AAPT" >/dev/null || { echo "aapt not found: run setup.sh (apt-get install aapt)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

A=$B/aapt                      # work dir of this step
GEN=$B/generated-sources/aapt  # R.java output (added as a compile source root by the pom)
mkdir -p "$B/aar" "$B/classes" "$B/test-classes" "$A"

# --- 0. sources less the exclusion lists (kotlinc has no per-file exclude) ------------------
SRC=$B/main-src; rm -rf "$SRC"; cp -r "$BASEDIR/src/main/java" "$SRC"
[ -d "$BASEDIR/stubs/src/main/java" ] && cp -r "$BASEDIR/stubs/src/main/java/." "$SRC/"   # stand-ins (stubs/)
for list in "${EXCLUDED_LIST:-$BASEDIR/build/excluded.txt}" "$BASEDIR/build/kept-out.txt"; do
  [ -f "$list" ] || continue
  sed -e 's/[[:space:]]*#.*//' -e '/^[[:space:]]*$/d' "$list" | while read -r f; do rm -f "$SRC/$f"; done
done

# --- 1. AAR lists (resolution order = overlay priority: earlier wins) ----------------------
aars_of() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
mapfile -t RUNTIME_AARS < <(aars_of "$RUNTIME_LIST")
mapfile -t TEST_AARS < <(aars_of "$TEST_LIST" | grep -vxF -f <(printf '%s\n' "${RUNTIME_AARS[@]}" ) || true)

dir_of() { # stable, collision-free dir name for an AAR path
  printf '%s-%s' "$(basename "$1" .aar)" "$(printf '%s' "$1" | md5sum | cut -c1-8)"
}
unpack() { # $1 aar path -> echo dir
  local d; d=$B/aar/$(dir_of "$1")
  if [ ! -f "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"; touch "$d/.unpacked"
  fi
  echo "$d"
}
extract_classes() { # $1 unpacked aar dir, $2 destination class dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" 
  done
  return 0
}
pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# The android: attributes that framework-res.apk (API 29) defines; anything newer makes aapt fail.
FW_ATTRS=$A/framework-attrs.txt
"$AAPT" dump resources "$FRAMEWORK_RES" | sed -n 's#.* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u > "$FW_ATTRS"
export FW_ATTRS
SAN_VER=$(cat "$0" "$FW_ATTRS" | md5sum | cut -c1-8)   # cached AAR copies are redone when this script changes

# aapt (v1) does not accept a few things aapt2 writes into AAR res/ and that aapt2-era app res may use:
#  - <id name="x"/>                       -> <item type="id" name="x"/>
#  - <attr format=".." name="android:x"/>  (redeclaring a framework attr's format) -> <attr name="android:x"/>
#  - forward references "@id/x" to an id first declared later with @+id  -> "@+id/x"
#  - android: attributes newer than API 29 (android:x="..", <item name="android:x">, <attr name="android:x"/>)
#    -> dropped, and resource dirs qualified -v30 and up -> dropped (the -v29-or-lower variant is used)
#  - res/navigation/ (a resource type aapt v1 does not know) -> moved to res/xml/, "@navigation/" -> "@xml/";
#    R.navigation.<name> is still generated, with the id of R.xml.<name> (NavInflater only calls getXml)
STRIP_NEW_ATTRS='BEGIN { open my $f, "<", $ENV{FW_ATTRS} or die; while (<$f>) { chomp; $k{$_} = 1 } }
  s{\s+android:([A-Za-z0-9_]+)="[^"]*"}{ $k{$1} ? $& : "" }ge;
  s{<item\s+name="android:([A-Za-z0-9_]+)"[^>]*>.*?</item>}{ $k{$1} ? $& : "" }ge;
  s{<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>}{ $k{$1} ? $& : "" }ge;'
strip_new_android_attrs() { perl -i -pe "$STRIP_NEW_ATTRS" "$@"; }   # files...
sanitize_res() { # $1 src res dir, $2 dst dir
  rm -rf "$2"; mkdir -p "$(dirname "$2")"; cp -r "$1" "$2"
  find "$2" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9]|[1-9][0-9]{2,})(-.*)?$' -exec rm -rf {} +
  find "$2" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  local nd xd f
  for nd in "$2"/navigation "$2"/navigation-*; do
    [ -d "$nd" ] || continue
    xd=$2/xml${nd#"$2"/navigation}; mkdir -p "$xd"
    for f in "$nd"/*; do
      [ -e "$xd/${f##*/}" ] && { echo "res: $f and $xd/${f##*/} collide (navigation -> xml)" >&2; exit 1; }
      mv "$f" "$xd/"; f=${f##*/}; echo "${f%.xml}" >> "$NAV_NAMES"
    done
    rmdir "$nd"
  done
  find "$2" -name '*.xml' -exec sed -i -e 's#@navigation/#@xml/#g' {} +
  find "$2" -name '*.xml' ! -path '*/values*/*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  { find "$2" -name '*.xml' -print0 | xargs -0 -r grep -lZ 'android:' || true; } \
    | xargs -0 -r perl -i -pe "$STRIP_NEW_ATTRS"
}

NAV_NAMES=$A/navigation-names.txt   # names moved from res/navigation to res/xml (app + AARs)
: > "$NAV_NAMES"; cat "$A"/res/*.nav 2>/dev/null >> "$NAV_NAMES" || true

RES_ARGS=()
LIB_PKGS=()   # "package<TAB>R.txt path" of AARs whose code may use their R class
ASSET_SRCS=()
for f in "${RUNTIME_AARS[@]}"; do
  d=$(unpack "$f")
  extract_classes "$d" "$B/classes"
  n=$(basename "$d")
  if [ -d "$d/res" ]; then
    if [ ! -f "$A/res/$n.done-$SAN_VER" ]; then
      rm -f "$A/res/$n".done-* "$A/res/$n.nav"
      before=$(wc -l < "$NAV_NAMES"); sanitize_res "$d/res" "$A/res/$n"
      tail -n +"$((before + 1))" "$NAV_NAMES" > "$A/res/$n.nav"; touch "$A/res/$n.done-$SAN_VER"
    fi
    RES_ARGS+=(-S "$A/res/$n")
  fi
  [ -d "$d/assets" ] && ASSET_SRCS+=("$d/assets")
  if [ -s "$d/R.txt" ]; then LIB_PKGS+=("$(pkg_of "$d/AndroidManifest.xml")	$d/R.txt"); fi
done
for f in "${TEST_AARS[@]}"; do
  [ -n "$f" ] || continue
  d=$(unpack "$f"); extract_classes "$d" "$B/test-classes"
done

# --- 2. app res + manifest + assets -------------------------------------------------------
APP_RES=$A/app-res
if [ -d "$RES_DIR" ]; then sanitize_res "$RES_DIR" "$APP_RES"; else rm -rf "$APP_RES"; mkdir -p "$APP_RES"; fi

M=$A/AndroidManifest.xml
cp "$MANIFEST" "$M"
APP_PACKAGE=${APP_PACKAGE:-$(pkg_of "$M")}
[ -n "$APP_PACKAGE" ] || { echo "no package= in $MANIFEST and APP_PACKAGE not set" >&2; exit 1; }
if ! grep -q '[[:space:]]package="' "$M"; then          # AGP 8 style manifest (namespace in Gradle)
  sed -i -E "0,/<manifest/s#<manifest#<manifest package=\"$APP_PACKAGE\"#" "$M"
fi
sed -i -e "s#\${applicationId}#$APP_PACKAGE#g" "$M"      # Gradle manifest placeholder
if ! grep -q '<uses-sdk' "$M"; then                      # AGP writes minSdk/targetSdk from Gradle
  sed -i -E "0,/<application/s#<application#<uses-sdk android:minSdkVersion=\"$MIN_SDK\" android:targetSdkVersion=\"$TARGET_SDK\"/>\n    <application#" "$M"
fi
if ! grep -q 'android:versionCode' "$M"; then            # AGP writes versionCode/versionName from Gradle
  sed -i -E "0,/<manifest/s#<manifest#<manifest android:versionCode=\"${VERSION_CODE:-1}\" android:versionName=\"${VERSION_NAME:-1.0}\"#" "$M"
fi
strip_new_android_attrs "$M"                             # e.g. android:dataExtractionRules (API 31)

ASSETS=$A/assets; rm -rf "$ASSETS"; mkdir -p "$ASSETS"
for ((i=${#ASSET_SRCS[@]}-1; i>=0; i--)); do cp -r "${ASSET_SRCS[$i]}/." "$ASSETS/"; done  # low priority first
[ -d "$ASSETS_DIR" ] && cp -r "$ASSETS_DIR/." "$ASSETS/"

# --- 3. aapt package ------------------------------------------------------------------------
APK=$B/resources.ap_
rm -rf "$A/r-java"; mkdir -p "$A/r-java"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$M" -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${RES_ARGS[@]}" \
  -A "$ASSETS" \
  -J "$A/r-java" --output-text-symbols "$A" \
  -F "$APK"

# --- 4. R.java from R.txt -------------------------------------------------------------------
if [ -s "$NAV_NAMES" ]; then   # R.navigation.x = R.xml.x (see sanitize_res)
  awk 'NR==FNR { nav[$1]=1; next } $1=="int" && $2=="xml" && ($3 in nav) { print "int navigation " $3 " " $4 }' \
    "$NAV_NAMES" "$A/R.txt" | sort -u >> "$A/R.txt"
fi
rm -rf "$GEN"; mkdir -p "$GEN"
write_r() { # $1 package, $2 symbols file (R.txt format, final ids)
  local out=$GEN/${1//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$1" '
    { kind=$1; type=$2; name=$3
      if (!(type in seen)) { seen[type]=1; types[++nt]=type }
      if (kind == "int[]") { v=$0; sub(/^[^{]*/, "", v); body[type]=body[type] "    public static final int[] " name " = " v ";\n" }
      else                  { body[type]=body[type] "    public static final int " name " = " $4 ";\n" } }
    END { print "/* Generated by build/android-resources.sh from aapt R.txt. */"
          print "package " pkg ";\n\npublic final class R {\n  private R() {}"
          for (i=1; i<=nt; i++) { t=types[i]
            print "  public static final class " t " {\n    private " t "() {}"; printf "%s", body[t]; print "  }" }
          print "}" }' "$2" > "$out"
}
write_r "$APP_PACKAGE" "$A/R.txt"
declare -A DONE=(["$APP_PACKAGE"]=1)
for e in "${LIB_PKGS[@]}"; do
  p=${e%%	*}; rtxt=${e#*	}
  [ -n "$p" ] && [ -z "${DONE[$p]:-}" ] || continue
  DONE[$p]=1
  # keep the app table lines whose (type,name) the library declares, in the app table order
  awk 'NR==FNR { want[$2" "$3]=1; next } ($2" "$3) in want' "$rtxt" "$A/R.txt" > "$A/R-$p.txt"
  write_r "$p" "$A/R-$p.txt"
done

# --- 5. BuildConfig (AGP generates it; here only if the sources have none) ------------------
APP_DIR=${APP_PACKAGE//.//}
if ! ls "$BASEDIR/src/main/java/$APP_DIR"/BuildConfig.* >/dev/null 2>&1; then
  mkdir -p "$GEN/$APP_DIR"
  cat > "$GEN/$APP_DIR/BuildConfig.java" <<EOF
/* Generated by build/android-resources.sh (stands in for AGP's BuildConfig). */
package $APP_PACKAGE;

public final class BuildConfig {
  private BuildConfig() {}
  public static final boolean DEBUG = ${DEBUG:-true};
  public static final String APPLICATION_ID = "$APP_PACKAGE";
  public static final String BUILD_TYPE = "${BUILD_TYPE:-debug}";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = ${VERSION_CODE:-1};
  public static final String VERSION_NAME = "${VERSION_NAME:-1.0}";
}
EOF
fi

# --- 6. Robolectric build-system config (binary resources) ----------------------------------
mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$APK
android_merged_manifest=$M
android_merged_assets=$ASSETS
android_custom_package=$APP_PACKAGE
EOF
echo "android-resources: ${#RUNTIME_AARS[@]} AARs (+${#TEST_AARS[@]} test-only), $((${#RES_ARGS[@]}/2)) res overlays, R for $APP_PACKAGE + $((${#DONE[@]}-1)) libraries, $(grep -c . "$A/R.txt") symbols"
