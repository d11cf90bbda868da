# Shared by the TeamWare stand-ins in stubs/bin (TeamWare can't be had here). They work on plain
# files. A workspace is a directory holding Codemgr_wsdata/, where
#   parent     names the parent workspace ("VERSION 1", then its path);
#   nametable  lists the workspace's files, each with the hash of the version it last took from
#              or gave to its parent ("VERSION 1", then "<path> <hash>" lines);
#   conflicts  lists the files changed both here and in the parent, until they are resolved.
WSDATA=Codemgr_wsdata

hash_of() {
    if [ -f "$1" ]; then sha1sum < "$1" | cut -d' ' -f1; else echo none; fi
}

# base_of <ws> <file>: the hash recorded for the file, or none
base_of() {
    awk -v f="$2" 'NR > 1 && $1 == f { h = $2 } END { print (h == "" ? "none" : h) }' \
        "$1/$WSDATA/nametable" 2>/dev/null || echo none
}

# set_base <ws> <file> <hash>
set_base() {
    nt="$1/$WSDATA/nametable"
    [ -f "$nt" ] || echo "VERSION 1" > "$nt"
    awk -v f="$2" -v h="$3" 'NR == 1 { print; next } $1 != f { print } END { print f " " h }' \
        "$nt" > "$nt.new" && mv "$nt.new" "$nt"
}

parent_of() {
    sed -n 2p "$1/$WSDATA/parent" 2>/dev/null
}

# files_of <dir> [<path> ...]: the files under the given paths (default .), relative to dir
files_of() {
    dir=$1; shift
    [ $# -gt 0 ] || set -- .
    (cd "$dir" && for p in "$@"; do
        [ -e "$p" ] && find "$p" -type f ! -path "*/$WSDATA/*" ! -path './webrev/*'
    done) | sed 's|^\./||' | sort -u
}

# copy_file <from dir> <to dir> <file>
copy_file() {
    mkdir -p "$(dirname "$2/$3")" && cp -p "$1/$3" "$2/$3"
}

is_workspace() {
    [ -d "$1/$WSDATA" ] || { echo "$(basename "$0"): $1 is not a workspace" >&2; exit 1; }
}
