#!/bin/sh
# Stand-in for the command line (run.sh) of an XSL formatter, a renderer that cannot be had here.
# It formats the FO file given with -d into the PDF file given with -o by handing it to the
# command line of Apache FOP with the jars in the program's lib/ folder. Relative references are
# resolved from the folder of the path given with -base. Other options are shown and ignored.
# Choose this folder as the formatter folder in the Settings window.
LIB="$(cd "$(dirname "$0")/../.." && pwd)/lib"
FO=""
PDF=""
BASE=""
while [ $# -gt 0 ]; do
  case "$1" in
    -d) FO="$2"; shift 2 ;;
    -o) PDF="$2"; shift 2 ;;
    -base) BASE="$2"; shift 2 ;;
    *) echo "run.sh: ignoring $1"; shift ;;
  esac
done
if [ -z "$FO" ] || [ -z "$PDF" ]; then
  echo "run.sh: usage: run.sh -d <FO file> -o <PDF file> [options]" >&2
  exit 2
fi
echo "run.sh: formatting $FO into $PDF"
CONF="$(mktemp)"
trap 'rm -f "$CONF"' EXIT
# FOP's command line has no base option; the base element of a configuration file sets it.
BASE_DIR="$(dirname "${BASE:-$FO}")"
echo "<fop version=\"1.0\"><base>$(echo "$BASE_DIR" | sed -e 's/&/\&amp;/g' -e 's/</\&lt;/g')</base></fop>" > "$CONF"
if ! java -cp "$LIB/*" org.apache.fop.cli.Main -c "$CONF" -fo "$FO" -pdf "$PDF"; then
  echo "run.sh: formatting failed" >&2
  exit 1
fi
