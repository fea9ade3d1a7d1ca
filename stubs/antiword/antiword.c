/*
 * Stand-in for the native library "antiword" that MainActivity loads (a JNI library that no
 * registry serves). It does the same work by handing on to Debian's packages: the antiword
 * program for .doc and chmlib for .chm; an unzipped EPUB is read here, through
 * META-INF/container.xml to the OPF's manifest and spine. Each converter writes the text to
 * txtPath, UTF-8, and returns 0 on success; EPUB chapters are each followed by a line "-----".
 */
#include <jni.h>
#include <chm_lib.h>
#include <ctype.h>
#include <fcntl.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

/* A text file being written: at_line_start and space keep runs of white space to one. */
typedef struct {
    FILE *out;
    int at_line_start;
    int space;
} writer;

static void put_line_end(writer *w) {
    if (!w->at_line_start)
        fputc('\n', w->out);
    w->at_line_start = 1;
    w->space = 0;
}

static int is_tag(const char *name, size_t len, const char *const *names) {
    for (; *names; names++)
        if (strlen(*names) == len && strncasecmp(name, *names, len) == 0)
            return 1;
    return 0;
}

/* Writes the text of an HTML page: tags dropped, the content of head, script and style
   skipped, block ends and <br> as line ends. Entities are left to StorageHelper.normalizeText. */
static void write_html_text(writer *w, const char *s, size_t n) {
    static const char *const blocks[] = {"p", "div", "li", "tr", "h1", "h2", "h3", "h4", "h5", "h6",
                                         "title", "blockquote", NULL};
    static const char *const skipped[] = {"head", "script", "style", NULL};
    size_t i = 0;
    while (i < n) {
        char c = s[i];
        if (c != '<') {
            if (isspace((unsigned char) c)) {
                w->space = !w->at_line_start;
            } else {
                if (w->space)
                    fputc(' ', w->out);
                fputc(c, w->out);
                w->at_line_start = 0;
                w->space = 0;
            }
            i++;
            continue;
        }
        size_t name = i + 1;
        int closing = name < n && s[name] == '/';
        if (closing)
            name++;
        size_t end = name;
        while (end < n && isalnum((unsigned char) s[end]))
            end++;
        size_t len = end - name;
        while (end < n && s[end] != '>')
            end++;
        i = end + 1;
        if (!closing && is_tag(s + name, len, skipped)) {
            /* jump past the matching end tag */
            for (; i + 1 + len < n; i++)
                if (s[i] == '<' && s[i + 1] == '/' && strncasecmp(s + i + 2, s + name, len) == 0)
                    break;
            while (i < n && s[i] != '>')
                i++;
            i++;
        } else if ((closing && is_tag(s + name, len, blocks)) || (len == 2 && strncasecmp(s + name, "br", 2) == 0)) {
            put_line_end(w);
        }
    }
}

static char *read_file(const char *path, size_t *len) {
    FILE *f = fopen(path, "rb");
    if (!f)
        return NULL;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *buf = malloc(size + 1);
    *len = fread(buf, 1, size, f);
    buf[*len] = 0;
    fclose(f);
    return buf;
}

/* Copies the value of attribute name of the tag that starts at tag into out. */
static int attribute(const char *tag, const char *name, char *out, size_t size) {
    const char *end = strchr(tag, '>');
    size_t len = strlen(name);
    for (const char *p = tag; end && p < end; p++) {
        if (strncmp(p, name, len) == 0 && isspace((unsigned char) p[-1]) && p[len] == '=' &&
            (p[len + 1] == '"' || p[len + 1] == '\'')) {
            const char *v = p + len + 2;
            const char *q = strchr(v, p[len + 1]);
            if (!q || (size_t) (q - v) >= size)
                return 0;
            memcpy(out, v, q - v);
            out[q - v] = 0;
            return 1;
        }
    }
    return 0;
}

/* Finds the next tag named name (not one whose name only starts with it) from p on. */
static const char *next_tag(const char *p, const char *name) {
    size_t len = strlen(name);
    while ((p = strchr(p, '<')) != NULL) {
        p++;
        if (strncmp(p, name, len) == 0 && (isspace((unsigned char) p[len]) || p[len] == '/' || p[len] == '>'))
            return p;
    }
    return NULL;
}

/* A manifest href: %XX decoded, any #fragment dropped. */
static void decode_href(char *s) {
    char *o = s;
    for (char *p = s; *p && *p != '#'; p++) {
        if (p[0] == '%' && isxdigit((unsigned char) p[1]) && isxdigit((unsigned char) p[2])) {
            char hex[3] = {p[1], p[2], 0};
            *o++ = (char) strtol(hex, NULL, 16);
            p += 2;
        } else {
            *o++ = *p;
        }
    }
    *o = 0;
}

static int convert_epub(const char *dir, const char *txt) {
    char path[4096], opf[4096], idref[512], id[512], href[2048];
    size_t len;
    snprintf(path, sizeof path, "%sMETA-INF/container.xml", dir);
    char *container = read_file(path, &len);
    if (!container)
        return 1;
    const char *rootfile = next_tag(container, "rootfile");
    int found = rootfile && attribute(rootfile, "full-path", href, sizeof href);
    free(container);
    if (!found)
        return 1;
    snprintf(opf, sizeof opf, "%s%s", dir, href);
    char *package = read_file(opf, &len);
    if (!package)
        return 1;
    char *slash = strrchr(opf, '/');
    slash[1] = 0; /* opf is now the folder that hrefs are relative to */

    FILE *out = fopen(txt, "w");
    if (!out) {
        free(package);
        return 1;
    }
    writer w = {out, 1, 0};
    for (const char *ref = next_tag(package, "itemref"); ref; ref = next_tag(ref, "itemref")) {
        if (!attribute(ref, "idref", idref, sizeof idref))
            continue;
        for (const char *item = next_tag(package, "item"); item; item = next_tag(item, "item")) {
            if (attribute(item, "id", id, sizeof id) && strcmp(id, idref) == 0 &&
                attribute(item, "href", href, sizeof href)) {
                decode_href(href);
                snprintf(path, sizeof path, "%s%s", opf, href);
                char *page = read_file(path, &len);
                if (page) {
                    write_html_text(&w, page, len);
                    free(page);
                    put_line_end(&w);
                    fputs("-----\n", out);
                }
                break;
            }
        }
    }
    fclose(out);
    free(package);
    return 0;
}

static int chm_page(struct chmFile *h, struct chmUnitInfo *ui, void *context) {
    size_t n = strlen(ui->path);
    if ((n > 4 && strcasecmp(ui->path + n - 4, ".htm") == 0) ||
        (n > 5 && strcasecmp(ui->path + n - 5, ".html") == 0)) {
        unsigned char *buf = malloc(ui->length + 1);
        LONGINT64 got = chm_retrieve_object(h, ui, buf, 0, ui->length);
        if (got > 0) {
            write_html_text(context, (const char *) buf, (size_t) got);
            put_line_end(context);
        }
        free(buf);
    }
    return CHM_ENUMERATOR_CONTINUE;
}

static int convert_chm(const char *chm, const char *txt) {
    struct chmFile *h = chm_open(chm);
    if (!h)
        return 1;
    FILE *out = fopen(txt, "w");
    if (!out) {
        chm_close(h);
        return 1;
    }
    writer w = {out, 1, 0};
    int ok = chm_enumerate(h, CHM_ENUMERATE_NORMAL | CHM_ENUMERATE_FILES, chm_page, &w);
    fclose(out);
    chm_close(h);
    return ok ? 0 : 1;
}

/* Runs "antiword -m UTF-8.txt doc" with its output going to txt; a failed run leaves no txt. */
static int convert_doc(const char *doc, const char *txt) {
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 1, txt, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    char *argv[] = {"antiword", "-m", "UTF-8.txt", (char *) doc, NULL};
    pid_t pid;
    int status = 1;
    if (posix_spawnp(&pid, "antiword", &actions, NULL, argv, environ) == 0)
        waitpid(pid, &status, 0);
    posix_spawn_file_actions_destroy(&actions);
    if (status != 0)
        unlink(txt);
    return status != 0;
}

typedef int (*converter)(const char *, const char *);

static jint convert(JNIEnv *env, jstring source, jstring target, converter run) {
    const char *src = (*env)->GetStringUTFChars(env, source, NULL);
    const char *txt = (*env)->GetStringUTFChars(env, target, NULL);
    int result = run(src, txt);
    (*env)->ReleaseStringUTFChars(env, source, src);
    (*env)->ReleaseStringUTFChars(env, target, txt);
    return result;
}

JNIEXPORT jint JNICALL Java_com_talvaro_dr4bworldwide_MainActivity_convertDoc2Text(
        JNIEnv *env, jclass cls, jstring doc, jstring txt) {
    return convert(env, doc, txt, convert_doc);
}

JNIEXPORT jint JNICALL Java_com_talvaro_dr4bworldwide_MainActivity_convertChm2Text(
        JNIEnv *env, jclass cls, jstring chm, jstring txt) {
    return convert(env, chm, txt, convert_chm);
}

JNIEXPORT jint JNICALL Java_com_talvaro_dr4bworldwide_MainActivity_convertEpub2Text(
        JNIEnv *env, jclass cls, jstring dir, jstring txt) {
    return convert(env, dir, txt, convert_epub);
}

/* antiword looks for its mapping files in $ANTIWORDHOME first, then in its own folder. */
JNIEXPORT jint JNICALL Java_com_talvaro_dr4bworldwide_MainActivity_setGlobalAntiwordDir(
        JNIEnv *env, jclass cls, jstring dir) {
    const char *path = (*env)->GetStringUTFChars(env, dir, NULL);
    int result = setenv("ANTIWORDHOME", path, 1);
    (*env)->ReleaseStringUTFChars(env, dir, path);
    return result;
}
