#!/bin/sh
# jprt_gcore.sh <pid>: writes a core of the java running under the process, into the current
# directory, with gdb's gcore.
find_java() {
    case "$(cat /proc/"$1"/comm 2>/dev/null)" in
    java) echo "$1"; return 0 ;;
    esac
    for child in $(pgrep -P "$1"); do
        find_java "$child" && return 0
    done
    return 1
}
[ -n "$1" ] || { echo "usage: jprt_gcore.sh <pid>" >&2; exit 2; }
pid=$(find_java "$1") || { echo "jprt_gcore.sh: no java under process $1" >&2; exit 1; }
exec gcore -o core "$pid"
