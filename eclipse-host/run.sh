#!/usr/bin/env bash
# Builds the image editor plug-in, assembles an Eclipse 3.2.1 IDE from Maven Central jars under
# target/eclipse, installs the plug-in there and starts the IDE.
#
#   eclipse-host/run.sh [workspace-folder] [more Eclipse arguments...]
#
# The workspace defaults to target/workspace. Without a display (no $DISPLAY) the IDE runs under
# xvfb-run. x86_64 only: Maven Central has no SWT 3.x for other architectures.
# Environment: SKIP_BUILD=1 skips the Maven build (uses the present target/classes);
# JAVA (default: java) is the Java 17 launcher.
set -euo pipefail

HOST_DIR=$(cd "$(dirname "$0")" && pwd)
ROOT=$(dirname "$HOST_DIR")
JAVA=${JAVA:-java}
PLUGIN_VERSION=1.0.0
DEP_PLUGIN=org.apache.maven.plugins:maven-dependency-plugin:3.8.1

if [ "$(uname -m)" != x86_64 ]; then
	echo "run.sh: the Eclipse 3.2.1 host needs x86_64 (SWT 3.3 for GTK is served for x86_64 only)" >&2
	exit 1
fi

cd "$ROOT"
WORK=$ROOT/target/eclipse-host
INSTALL=$ROOT/target/eclipse
WORKSPACE=${1:-$ROOT/target/workspace}
[ $# -gt 0 ] && shift
mkdir -p "$WORK" "$WORKSPACE"
WORKSPACE=$(cd "$WORKSPACE" && pwd)

# 1. The plug-in: classes and resources (target/classes) from the real Maven build.
if [ "${SKIP_BUILD:-}" != 1 ]; then
	echo "run.sh: building the plug-in (mvn package)"
	mvn -B -q -Dstyle.color=never -DskipTests package
fi

# 2. The host's jars, fetched with maven-dependency-plugin's copy goal from Maven Central
#    (the G:A:V lines of bundles.txt, no transitive dependencies).
JARS=$WORK/jars
STAMP=$WORK/jars.stamp
if [ ! -f "$STAMP" ] || ! cmp -s "$HOST_DIR/bundles.txt" "$STAMP"; then
	echo "run.sh: fetching the Eclipse 3.2.1 jars"
	rm -rf "$JARS"
	{
		echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
		echo '<groupId>local</groupId><artifactId>eclipse-host-jars</artifactId><version>1</version><packaging>pom</packaging>'
		echo '<build><plugins><plugin><groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>'
		echo "<configuration><outputDirectory>$JARS</outputDirectory><artifactItems>"
		grep -v -e '^#' -e '^[[:space:]]*$' "$HOST_DIR/bundles.txt" | while IFS=: read -r g a v; do
			echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version></artifactItem>"
		done
		echo '</artifactItems></configuration></plugin></plugins></build></project>'
	} > "$WORK/fetch-pom.xml"
	mvn -B -q -Dstyle.color=never -f "$WORK/fetch-pom.xml" dependency:copy
	cp "$HOST_DIR/bundles.txt" "$STAMP"
fi

# Prints the value of a main header of a manifest file (continuation lines joined).
header() {
	tr -d '\r' < "$1" | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g' | sed -n "s/^$2: *//p" | head -1
}

# 3. The install: plugins/<Bundle-SymbolicName>_<Bundle-Version>.jar for every jar.
echo "run.sh: assembling $INSTALL"
rm -rf "$INSTALL"
mkdir -p "$INSTALL/plugins" "$INSTALL/configuration"
"$JAVA" "$HOST_DIR/BundleNames.java" "$JARS"/*.jar > "$WORK/bundle-names.txt"
while IFS=$'\t' read -r jar name version; do
	case "$(basename "$jar")" in
	icu4j-*.jar)
		# icu4j 3.4.4 has no OSGi headers: repack it as bundle com.ibm.icu 3.4.4.
		rm -rf "$WORK/icu" && mkdir -p "$WORK/icu"
		(cd "$WORK/icu" && jar xf "$jar" && rm -f META-INF/MANIFEST.MF)
		jar --create --file "$INSTALL/plugins/com.ibm.icu_3.4.4.jar" --manifest "$HOST_DIR/icu.MF" -C "$WORK/icu" .
		continue
		;;
	esac
	if [ -z "$name" ] || [ -z "$version" ]; then
		echo "run.sh: $jar has no Bundle-SymbolicName/Bundle-Version" >&2
		exit 1
	fi
	cp "$jar" "$INSTALL/plugins/${name}_${version}.jar"
done < "$WORK/bundle-names.txt"

# 4. The plug-in's bundle: target/classes (with plugin.xml, icons/ and META-INF/MANIFEST.MF)
#    plus the libraries it uses at run time under lib/, as named on its Bundle-ClassPath.
BUNDLE=$WORK/bundle
rm -rf "$BUNDLE" && mkdir -p "$BUNDLE/lib"
cp -r "$ROOT/target/classes/." "$BUNDLE/"
rm -f "$BUNDLE/META-INF/MANIFEST.MF"
mvn -B -q -Dstyle.color=never "$DEP_PLUGIN:copy-dependencies" -DincludeScope=runtime \
	-DexcludeGroupIds=org.eclipse,com.ibm.icu -Dmdep.stripVersion=true -DoutputDirectory="$BUNDLE/lib"
classpath=$(header "$ROOT/target/classes/META-INF/MANIFEST.MF" Bundle-ClassPath | tr -d ' ')
for lib in "$BUNDLE"/lib/*.jar; do
	case ",$classpath," in
	*",lib/$(basename "$lib"),"*) ;;
	*) echo "run.sh: lib/$(basename "$lib") is a run-time dependency but not on the Bundle-ClassPath of src/main/resources/META-INF/MANIFEST.MF" >&2; exit 1 ;;
	esac
done
for entry in $(echo "$classpath" | tr ',' ' '); do
	[ -e "$BUNDLE/$entry" ] || { echo "run.sh: Bundle-ClassPath entry $entry is missing from the bundle" >&2; exit 1; }
done
jar --create --file "$INSTALL/plugins/com.privavik.eclipse.imageeditor_$PLUGIN_VERSION.jar" \
	--manifest "$ROOT/target/classes/META-INF/MANIFEST.MF" -C "$BUNDLE" .

# 5. Configuration: config.ini, the execution environment profile from the OSGi jar, gtkrc.
sed "s|@INSTALL@|$INSTALL|g" "$HOST_DIR/config.ini" > "$INSTALL/configuration/config.ini"
OSGI_JAR=$(ls "$INSTALL"/plugins/org.eclipse.osgi_*.jar)
(cd "$INSTALL/configuration" && jar xf "$OSGI_JAR" JavaSE-1.6.profile)
cp "$HOST_DIR/gtkrc" "$INSTALL/configuration/gtkrc"

# 6. Start. SWT_AWT (the editor embeds Swing) needs sun.awt.X11 opened on Java 17.
# GTK2_RC_FILES: without "file,lpr" print backends SWT's printer look-up hangs text editors.
# osgi.noShutdown=false: started by java -jar, EclipseStarter.main defaults it to true and keeps
# the framework (and java) running after File > Exit.
export GTK2_RC_FILES=$INSTALL/configuration/gtkrc
cmd=("$JAVA" -Xmx1g
	--add-exports java.desktop/sun.awt.X11=ALL-UNNAMED
	--add-opens java.desktop/sun.awt.X11=ALL-UNNAMED
	--add-opens java.desktop/sun.awt=ALL-UNNAMED
	--add-opens java.desktop/java.awt=ALL-UNNAMED
	-Dosgi.install.area="file:$INSTALL/"
	-Dosgi.noShutdown=false
	-jar "$OSGI_JAR"
	-configuration "$INSTALL/configuration"
	-data "$WORKSPACE"
	-consoleLog -clean "$@")
echo "run.sh: starting Eclipse 3.2.1 on workspace $WORKSPACE"
if [ -n "${DISPLAY:-}" ]; then
	exec "${cmd[@]}"
else
	command -v xvfb-run > /dev/null || { echo "run.sh: no display and no xvfb-run (Debian: apt-get install xvfb xauth)" >&2; exit 1; }
	exec xvfb-run -a -s "-screen 0 1280x1024x24" "${cmd[@]}"
fi
