#!/bin/sh
# jprt_cr.sh comn=<job URL> <cr> [<cr> ...]: adds a comment naming the job to each change
# request, with the change-request system's cr_comment command.
case "$1" in
comn=*) url=${1#comn=}; shift ;;
*) echo "usage: jprt_cr.sh comn=<job URL> <cr> ..." >&2; exit 2 ;;
esac
rc=0
for cr in "$@"; do
    [ "$cr" = nobugid ] && continue
    cr_comment "$cr" "Integrated by JPRT job $url" || rc=1
done
exit $rc
