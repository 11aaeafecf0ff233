/*
 * Stand-in for the game's native side, which starts the deal screens and is not in this
 * repository: the JNI functions that GameModel and CustomWordDialog declare. It keeps the
 * round's word pair and its roster of players, and prints one line for each call it receives.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ID_SPY 0

struct player {
	char *path;
	int identity;
};

static char *civy_word;
static char *spy_word;
static struct player *roster;
static int roster_size;

static char *copy_string(JNIEnv *env, jstring s)
{
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

JNIEXPORT void JNICALL
Java_com_duowan_huanjuwan_whoisspyoffline_CustomWordDialog_CustomWordFinish(JNIEnv *env, jobject self,
		jstring civy, jstring spy)
{
	free(civy_word);
	free(spy_word);
	civy_word = copy_string(env, civy);
	spy_word = copy_string(env, spy);
	printf("custom words: civilian %s, spy %s\n", civy_word, spy_word);
	fflush(stdout);
}

JNIEXPORT jstring JNICALL
Java_com_duowan_huanjuwan_whoisspyoffline_GameModel_getWordByIdentity(JNIEnv *env, jobject self,
		jint identity)
{
	const char *word = identity == ID_SPY ? (spy_word ? spy_word : "豆浆")
			: (civy_word ? civy_word : "牛奶");
	printf("word for %s: %s\n", identity == ID_SPY ? "spy" : "civilian", word);
	fflush(stdout);
	return (*env)->NewStringUTF(env, word);
}

JNIEXPORT void JNICALL
Java_com_duowan_huanjuwan_whoisspyoffline_GameModel_AddNewPlayer(JNIEnv *env, jobject self,
		jstring savePath, jint identity)
{
	roster = realloc(roster, (roster_size + 1) * sizeof(struct player));
	roster[roster_size].path = copy_string(env, savePath);
	roster[roster_size].identity = identity;
	roster_size++;
	printf("player %d: %s %s\n", roster_size, roster[roster_size - 1].path,
			identity == ID_SPY ? "spy" : "civilian");
	fflush(stdout);
}

JNIEXPORT void JNICALL
Java_com_duowan_huanjuwan_whoisspyoffline_GameModel_ExitWithoutTakePictureCompleted(JNIEnv *env,
		jobject self)
{
	int i;
	for (i = 0; i < roster_size; i++) {
		free(roster[i].path);
	}
	free(roster);
	roster = NULL;
	printf("round left: %d players dropped\n", roster_size);
	roster_size = 0;
	fflush(stdout);
}
