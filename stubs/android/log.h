/* Stand-in for Android's log header, which the gobind glue includes: it writes to stderr. */
#ifndef ANDROID_LOG_H
#define ANDROID_LOG_H
#include <stdio.h>
#define ANDROID_LOG_INFO 4
#define ANDROID_LOG_FATAL 7
#define __android_log_print(prio, tag, ...) (fprintf(stderr, tag ": " __VA_ARGS__), fputc('\n', stderr))
#endif
