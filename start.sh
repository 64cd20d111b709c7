#!/bin/sh
# Runs the app on this machine (Robolectric host, backend stand-in on 127.0.0.1:18080) and drives it.
# Usage: ./start.sh [commands-file or named pipe] [extra mvn -D options]   (no file: commands are read from stdin)
# Commands, one per line: show | tap <id or text> | type <id> <text> | scroll [id] [up|down] | back | wait <seconds> |
#   shot <file.png> | position <lat,lng> | gallery <picture> | pick <picture> | camera <picture> | crop | quit
if [ -n "$1" ] && [ -e "$1" ]; then
	cmds=$(realpath "$1"); shift
else
	cmds=$(mktemp); cat > "$cmds"
fi
cd "$(dirname "$0")" && mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dapp.commands="$cmds" "$@"
