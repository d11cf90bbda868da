#!/bin/sh
# jprt_kill.sh <pid>: ends the process and all its descendants. Its process group is left alone:
# it holds the client's JVM.
kill_tree() {
    kill -STOP "$1" 2>/dev/null
    for child in $(pgrep -P "$1"); do
        kill_tree "$child"
    done
    kill -KILL "$1" 2>/dev/null
}
[ -n "$1" ] || { echo "usage: jprt_kill.sh <pid>" >&2; exit 2; }
kill_tree "$1"
