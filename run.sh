#!/usr/bin/env bash
# Starts the Facade Wizard on the workspace directory given as its argument, on $DISPLAY.
# Builds first if the bundle is missing, then lays out the Equinox configuration from the
# build's bundles. Env: JVM_ARGS (e.g. -Dce.project=NAME to pick the current project).
set -euo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
WS=$(mkdir -p "${1:?usage: run.sh WORKSPACE_DIR}" && cd "$1" && pwd)
T=$ROOT/bundle/target
APP=$T/com.talmetra.cityengine.facadewizard-1.0.0.jar
[ -f "$APP" ] || (cd "$ROOT" && mvn -B -q -DskipTests package)
RUN=$T/run
rm -rf "$RUN"; mkdir -p "$RUN/configuration"
FW=$(ls "$T"/plugins/org.eclipse.osgi-[0-9]*.jar)
entries=()
for j in "$T"/plugins/*.jar "$APP" "$ROOT"/stubs/floors-algo/target/*.jar; do
  [[ "$j" == "$FW" ]] && continue
  case "$(basename "$j")" in
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) s='@2:start' ;;
    org.eclipse.core.runtime-*) s='@start' ;;
    *) s='' ;;
  esac
  entries+=("reference:file:$j$s")
done
{
  printf 'osgi.bundles='; (IFS=,; echo "${entries[*]}")
  echo 'osgi.bundles.defaultStartLevel=4'
  echo 'eclipse.application=com.talmetra.cityengine.facadewizard.application'
  echo 'eclipse.ignoreApp=false'
  echo "osgi.instance.area=file:$WS/"
  echo "osgi.framework=file:$FW"
  echo "osgi.install.area=file:$RUN/"
  # jface requires the SWT SVG capability, whose fragment needs Java 21: declared here, SVG icons don't load
  echo 'org.osgi.framework.system.capabilities.extra=eclipse.swt;image.format=svg;version:Version="1.0"'
} > "$RUN/configuration/config.ini"
cd "$RUN"
exec java ${JVM_ARGS:-} -jar "$(ls "$T"/launcher/org.eclipse.equinox.launcher-*.jar)" -configuration "$RUN/configuration" -consoleLog
