#!/bin/sh
# jprt_make.sh [VAR=value ...] [target]: runs make in the current directory with the words it is
# given, after sourcing jprt.config, the tree's shell environment settings, where there is one.
if [ -f ./jprt.config ]; then
    . ./jprt.config
fi
exec make "$@"
