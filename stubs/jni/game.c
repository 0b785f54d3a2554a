/*
 * Stand-in for libgame, the native C++ game that is not in this repository. Each entry point that
 * the Java side calls hands on what it received the way the game receives it: one log line through
 * android.util.Log with the tag "game", its name and its arguments.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, line));
}

static void sayText(JNIEnv *env, const char *name, jstring text)
{
	char line[4096];
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	snprintf(line, sizeof line, "%s %s", name, chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	say(env, line);
}

JNIEXPORT void JNICALL Java_slide_diffFrenzy_SlideUtil_jniInit(JNIEnv *env, jclass type, jstring versionName, jfloat density, jfloat deviceSizeInches)
{
	char line[256];
	const char *chars = (*env)->GetStringUTFChars(env, versionName, NULL);
	snprintf(line, sizeof line, "jniInit %s %.2f %.2f", chars, density, deviceSizeInches);
	(*env)->ReleaseStringUTFChars(env, versionName, chars);
	say(env, line);
}

JNIEXPORT void JNICALL Java_slide_diffFrenzy_DiffFrenzyActivity_CPlusOnResume(JNIEnv *env, jclass type)
{
	say(env, "CPlusOnResume");
}

JNIEXPORT void JNICALL Java_slide_diffFrenzy_DiffFrenzyActivity_CPlusOnInstall(JNIEnv *env, jclass type)
{
	say(env, "CPlusOnInstall");
}

JNIEXPORT void JNICALL Java_slide_diffFrenzy_AdManager_OnCompleteRewardedVideo(JNIEnv *env, jclass type)
{
	say(env, "OnCompleteRewardedVideo");
}

JNIEXPORT void JNICALL Java_slide_diffFrenzy_InAppBillingManager_IABCallback(JNIEnv *env, jclass type, jstring sku)
{
	sayText(env, "IABCallback", sku);
}

JNIEXPORT void JNICALL Java_slide_diffFrenzy_InAppBillingManager_IABInfo(JNIEnv *env, jclass type, jstring info)
{
	sayText(env, "IABInfo", info);
}
