#!/bin/sh
# jprt_test.sh <command> [args ...]: runs a test command; its exit code is the test's result.
exec "$@"
