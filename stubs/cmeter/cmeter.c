/*
 * Stand-in for the device's current-meter driver library libCmeter, used by the host build/tests.
 * It implements the native methods of com.tools.runin.lib.Cmeter.
 *
 * The meters come from the plain text file that the environment variable CMETER_FILE names:
 * one meter a line, a name and a current in mA, whitespace separated (e.g. "battery 350").
 * The pom builds this file into target/stubs-lib/libCmeter.so and gives the tests
 * CMETER_FILE=target/cmeter.txt, so a test writes or deletes that file.
 * init_native reads the file: it returns false when the variable is unset or the file cannot
 * be read (no meter to open), true otherwise; an empty file gives true and no meter.
 * getName and getCurrent take an index from 0 to getDeviceNum() - 1.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define MAX_METERS 16

static char names[MAX_METERS][64];
static int currents[MAX_METERS];
static int count;

JNIEXPORT jboolean JNICALL Java_com_tools_runin_lib_Cmeter_init_1native(JNIEnv *env, jclass cls)
{
	const char *path = getenv("CMETER_FILE");
	char line[256];
	FILE *f;

	count = 0;
	if (path == NULL || (f = fopen(path, "r")) == NULL)
		return JNI_FALSE;
	while (count < MAX_METERS && fgets(line, sizeof line, f) != NULL) {
		if (sscanf(line, "%63s %d", names[count], &currents[count]) == 2)
			count++;
	}
	fclose(f);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_tools_runin_lib_Cmeter_getDeviceNum(JNIEnv *env, jclass cls)
{
	return count;
}

JNIEXPORT jstring JNICALL Java_com_tools_runin_lib_Cmeter_getName(JNIEnv *env, jclass cls, jint index)
{
	if (index < 0 || index >= count)
		return NULL;
	return (*env)->NewStringUTF(env, names[index]);
}

JNIEXPORT jint JNICALL Java_com_tools_runin_lib_Cmeter_getCurrent(JNIEnv *env, jclass cls, jint index)
{
	if (index < 0 || index >= count)
		return 0;
	return currents[index];
}
