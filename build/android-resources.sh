#!/bin/sh
# Build step for Maven (initialize phase): unpacks the AARs that copy-dependencies put in
# target/aars (main) and target/test-aars (test), adds their classes to the class path and makes
# R.java and the resources APK (target/resources.ap_) with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
T=target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" src/main/assets

unpack() {
	for f in "$T/$1"/*.aar; do
		[ -f "$f" ] || continue
		d="$T/aar/$(basename "$f" .aar)"
		rm -rf "$d"
		mkdir -p "$d"
		unzip -q -o "$f" -d "$d"
		if [ -f "$d/classes.jar" ]; then
			unzip -q -o "$d/classes.jar" -d "$2"
		fi
	done
}
unpack aars "$T/classes"
unpack test-aars "$T/test-classes"

# The app's res comes first: with --auto-add-overlay the first -S wins. Libraries follow from
# the highest level down to support-compat.
RES="-S src/main/res"
PACKAGES=""
for lib in preference-v7 design appcompat-v7 recyclerview-v7 cardview-v7 transition coordinatorlayout support-compat; do
	RES="$RES -S $(ls -d "$T"/aar/com.android.support."$lib"-*/res)"
done
# Every library that has an R.txt gets its own R class, which its bytecode reads.
for d in "$T"/aar/*/; do
	if [ -s "$d/R.txt" ]; then
		p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
		case ":$PACKAGES:" in *":$p:"*) ;; *) PACKAGES="$PACKAGES${PACKAGES:+:}$p" ;; esac
	fi
done

aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
	-J "$T/generated-sources/r" -F "$T/resources.ap_" -A src/main/assets \
	--extra-packages "$PACKAGES" $RES
