/* Stand-in for the native face engine (libdetrec) that DetRecLib loads: a plain C engine for the build machine.
 *
 * Detection: the face is the bounding box of the pixels that differ from the image's background
 * (the commonest grey level on its border). Template: the face box sampled on a grid x grid raster
 * (grid from the model file face_grid.txt of VerIDModels, unpacked from the assets), mean removed, unit length. Similarity of two
 * faces: the dot product of their templates, below 0 counted as 0. Faces live in a table of handles;
 * tagging a face enrols a copy of it under a subject, and the enrolled faces are kept in the
 * recognition database file. Subjects are authenticated against the authentication threshold of the
 * security level, suggested against the recognition threshold of the suggestion accuracy.
 * Head pose: yaw and pitch from where the face's dark features sit in its box (head_pose); roll 0.
 * Background processing: a face detected with it comes back as a job (id -(handle + 1), no template)
 * whose finished face, the handle itself, polling returns at once.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_GRID 64
#define MAX_LEVELS 8
#define MAGIC 0x31545256 /* "VRT1" */

typedef struct {
    jlong id;
    float cx, cy, w, h, yaw, pitch, roll, confidence, quality;
    int n;                 /* template length, grid * grid */
    float *tmpl;
    char *subject;         /* enrolled under this subject, or NULL for a plain handle */
} Face;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int ready = 0;
static Face *faces = NULL;
static int nfaces = 0, capfaces = 0;
static jlong next_id = 1;
static int grid = 16;
static float auth_thresholds[MAX_LEVELS], rec_thresholds[MAX_LEVELS];
static int nauth = 0, nrec = 0, security_level = 0, suggestion_accuracy = 0, use_subject_template = 0;
static float size_range = 0;
static char db_path[4096];

/* ---- helpers ---- */

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

static int check_ready(JNIEnv *env) {
    if (!ready) throw_new(env, "java/lang/IllegalStateException", "Face engine not initialized");
    return ready;
}

static Face *find_face(jlong id) {
    for (int i = 0; i < nfaces; i++) if (faces[i].id == id) return &faces[i];
    return NULL;
}

static Face *add_face(const Face *f) {
    if (nfaces == capfaces) {
        capfaces = capfaces ? capfaces * 2 : 64;
        faces = realloc(faces, capfaces * sizeof(Face));
    }
    Face *n = &faces[nfaces++];
    *n = *f;
    n->id = next_id++;
    n->tmpl = malloc(f->n * sizeof(float));
    memcpy(n->tmpl, f->tmpl, f->n * sizeof(float));
    n->subject = f->subject ? strdup(f->subject) : NULL;
    return n;
}

static void remove_face_at(int i) {
    free(faces[i].tmpl);
    free(faces[i].subject);
    faces[i] = faces[--nfaces];
}

static float similarity(const Face *a, const Face *b) {
    if (a->n != b->n) return 0;
    float dot = 0;
    for (int i = 0; i < a->n; i++) dot += a->tmpl[i] * b->tmpl[i];
    return dot > 0 ? (dot > 1 ? 1 : dot) : 0;
}

/* Score of the face against the subject's enrolled faces: the best match, or the match with the
 * subject's mean template when the engine authenticates against subject templates */
static float subject_score(const Face *f, const char *subject, int *found) {
    float best = 0, mean[MAX_GRID * MAX_GRID] = {0};
    int count = 0;
    for (int i = 0; i < nfaces; i++) {
        Face *e = &faces[i];
        if (!e->subject || strcmp(e->subject, subject) || e->n != f->n) continue;
        count++;
        float s = similarity(f, e);
        if (s > best) best = s;
        for (int k = 0; k < e->n; k++) mean[k] += e->tmpl[k];
    }
    *found = count;
    if (use_subject_template && count) {
        float norm = 0, dot = 0;
        for (int k = 0; k < f->n; k++) norm += mean[k] * mean[k];
        for (int k = 0; k < f->n; k++) dot += f->tmpl[k] * mean[k];
        best = norm > 0 ? fmaxf(0, fminf(1, dot / sqrtf(norm))) : 0;
    }
    return best;
}

/* ---- database of enrolled faces ---- */

static int serialize(const Face *f, unsigned char *out) {
    int size = 8 + 9 * 4 + f->n * 4;
    if (out) {
        int magic = MAGIC;
        float geometry[9] = {f->cx, f->cy, f->w, f->h, f->yaw, f->pitch, f->roll, f->confidence, f->quality};
        memcpy(out, &magic, 4);
        memcpy(out + 4, &f->n, 4);
        memcpy(out + 8, geometry, sizeof geometry);
        memcpy(out + 44, f->tmpl, f->n * 4);
    }
    return size;
}

/* Reads a serialized face into f (its template points into the buffer); 0 if not one */
static int deserialize(const unsigned char *in, int len, Face *f) {
    int magic, n;
    float geometry[9];
    if (len < 44) return 0;
    memcpy(&magic, in, 4);
    memcpy(&n, in + 4, 4);
    if (magic != MAGIC || n <= 0 || n > MAX_GRID * MAX_GRID || len != 44 + n * 4) return 0;
    memcpy(geometry, in + 8, sizeof geometry);
    memset(f, 0, sizeof *f);
    f->cx = geometry[0]; f->cy = geometry[1]; f->w = geometry[2]; f->h = geometry[3];
    f->yaw = geometry[4]; f->pitch = geometry[5]; f->roll = geometry[6];
    f->confidence = geometry[7]; f->quality = geometry[8];
    f->n = n;
    f->tmpl = (float *) (in + 44);
    return 1;
}

static void save_db(void) {
    char tmp[4200];
    snprintf(tmp, sizeof tmp, "%s.tmp", db_path);
    FILE *fp = fopen(tmp, "wb");
    if (!fp) { fprintf(stderr, "detrec: cannot write %s\n", tmp); return; }
    unsigned char buf[44 + MAX_GRID * MAX_GRID * 4];
    for (int i = 0; i < nfaces; i++) {
        if (!faces[i].subject) continue;
        int slen = strlen(faces[i].subject), size = serialize(&faces[i], buf);
        fwrite(&slen, 4, 1, fp);
        fwrite(faces[i].subject, 1, slen, fp);
        fwrite(&size, 4, 1, fp);
        fwrite(buf, 1, size, fp);
    }
    fclose(fp);
    rename(tmp, db_path);
}

static void load_db(void) {
    FILE *fp = fopen(db_path, "rb");
    if (!fp) return;
    unsigned char buf[44 + MAX_GRID * MAX_GRID * 4];
    int slen, size;
    while (fread(&slen, 4, 1, fp) == 1 && slen > 0 && slen < 65536) {
        char *subject = malloc(slen + 1);
        Face f;
        if (fread(subject, 1, slen, fp) != (size_t) slen || fread(&size, 4, 1, fp) != 1 || size <= 0
                || size > (int) sizeof buf || fread(buf, 1, size, fp) != (size_t) size || !deserialize(buf, size, &f)) {
            free(subject);
            break;
        }
        subject[slen] = 0;
        f.subject = subject;
        add_face(&f);
        free(subject);
    }
    fclose(fp);
}

/* ---- detection ---- */

/* Grey level of the upright image's pixel (x, y); orientation codes of FaceDetection.getImageOrientation */
static int pixel(const unsigned char *g, int w, int h, int orientation, int x, int y) {
    int sx, sy;
    switch (orientation) {
        case 1: sx = w - 1 - y; sy = x; break;              /* EXIF rotate 270 */
        case 2: sx = w - 1 - x; sy = h - 1 - y; break;      /* rotate 180 */
        case 3: sx = y; sy = h - 1 - x; break;              /* rotate 90 */
        case 4: sx = w - 1 - x; sy = y; break;              /* flip horizontal */
        case 5: sx = w - 1 - y; sy = h - 1 - x; break;      /* transverse */
        case 6: sx = x; sy = h - 1 - y; break;              /* flip vertical */
        case 7: sx = y; sy = x; break;                      /* transpose */
        default: sx = x; sy = y;
    }
    return g[sy * w + sx];
}

/* Row (fraction of the face box's height) halfway between the top of the eyes and the bottom of
 * the mouth on a face looking straight at the camera */
#define NEUTRAL_FEATURE_ROW 0.57

/* Yaw and pitch of the head in the face box (upright image coordinates), from where its inner
 * features (eyes, brows, nose, mouth: pixels well darker than the face's commonest grey that the
 * skin surrounds) sit: the middle of their extent moves off the box's centre as the head turns.
 * Dark pixels that reach the box's edge through other dark pixels of their kind are not features:
 * those no darker than the wall (a wall darker than the skin, the head's outline against it) and
 * those darker still (hair). So an eye that touches the outline still counts.
 * The features lie on a head about as deep as the box, so an offset of d (a fraction of the box)
 * is a turn of asin(2d).
 * Signs as the library's bearings take them in the mirrored front-camera view: yaw is positive
 * when the features sit right of centre in the camera's image (the user turned to the left on
 * the screen), pitch negative when they sit high (the user looks up). No features: straight. */
static void head_pose(const unsigned char *g, int w, int h, int orientation, int bx, int by, int bw, int bh, int background, Face *f) {
    int hist[32] = {0}, skin_bin = 0;
    for (int y = 0; y < bh; y++)
        for (int x = 0; x < bw; x++) {
            int p = pixel(g, w, h, orientation, bx + x, by + y);
            if (abs(p - background) > 24) hist[p >> 3]++;
        }
    for (int i = 1; i < 32; i++) if (hist[i] > hist[skin_bin]) skin_bin = i;
    int dark = skin_bin * 8 + 4 - 48, fl = bw, fr = -1, ft = bh, fb = -1, n = bw * bh, top = 0;
    /* dark (1: no darker than the wall, 2: darker still) and reached from the box's edge: outside the face */
    unsigned char *dark_at = malloc(n), *outside = calloc(n, 1);
    int *stack = malloc(n * sizeof(int));
    for (int i = 0; i < n; i++) {
        int x = i % bw, y = i / bw;
        int p = pixel(g, w, h, orientation, bx + x, by + y);
        dark_at[i] = p >= dark ? 0 : p >= background - 24 ? 1 : 2;
        if (dark_at[i] && (x == 0 || y == 0 || x == bw - 1 || y == bh - 1)) { outside[i] = 1; stack[top++] = i; }
    }
    while (top > 0) {
        int i = stack[--top], x = i % bw, y = i / bw, next[4] = {x > 0 ? i - 1 : -1, x < bw - 1 ? i + 1 : -1, y > 0 ? i - bw : -1, y < bh - 1 ? i + bw : -1};
        for (int k = 0; k < 4; k++)
            if (next[k] >= 0 && dark_at[next[k]] == dark_at[i] && !outside[next[k]]) { outside[next[k]] = 1; stack[top++] = next[k]; }
    }
    for (int y = 0; y < bh; y++)
        for (int x = 0; x < bw; x++)
            if (dark_at[y * bw + x] && !outside[y * bw + x]) {
                if (x < fl) fl = x;
                if (x > fr) fr = x;
                if (y < ft) ft = y;
                if (y > fb) fb = y;
            }
    free(dark_at);
    free(outside);
    free(stack);
    if (fr < 0) return;
    double dx = (fl + fr + 1) / 2.0 / bw - 0.5, dy = (ft + fb + 1) / 2.0 / bh - NEUTRAL_FEATURE_ROW;
    f->yaw = (float) (asin(fmax(-1, fmin(1, 2 * dx))) * 180 / M_PI);
    f->pitch = (float) (asin(fmax(-1, fmin(1, 2 * dy))) * 180 / M_PI);
}

/* Finds the face in the upright image, within the crop (cw, ch > 0) if given; coordinates are
 * relative to the crop. Returns 0 when no face is there. */
static int detect(const unsigned char *g, int w, int h, int orientation, int cx0, int cy0, int cw, int ch, Face *f, float *tmpl) {
    int uw = (orientation == 1 || orientation == 3 || orientation == 5 || orientation == 7) ? h : w;
    int uh = uw == w ? h : w;
    if (cw <= 0 || ch <= 0) { cx0 = 0; cy0 = 0; cw = uw; ch = uh; }
    if (cx0 < 0 || cy0 < 0 || cx0 + cw > uw || cy0 + ch > uh || cw < 8 || ch < 8) return 0;
    /* background: the commonest grey level (in bins of 8) along the border */
    int hist[32] = {0}, bg_bin = 0;
    for (int x = 0; x < cw; x++) { hist[pixel(g, w, h, orientation, cx0 + x, cy0) >> 3]++; hist[pixel(g, w, h, orientation, cx0 + x, cy0 + ch - 1) >> 3]++; }
    for (int y = 0; y < ch; y++) { hist[pixel(g, w, h, orientation, cx0, cy0 + y) >> 3]++; hist[pixel(g, w, h, orientation, cx0 + cw - 1, cy0 + y) >> 3]++; }
    for (int i = 1; i < 32; i++) if (hist[i] > hist[bg_bin]) bg_bin = i;
    int background = bg_bin * 8 + 4;
    /* rows and columns with enough pixels off the background bound the face */
    int *rows = calloc(ch, sizeof(int)), *cols = calloc(cw, sizeof(int)), total = 0;
    for (int y = 0; y < ch; y++)
        for (int x = 0; x < cw; x++)
            if (abs(pixel(g, w, h, orientation, cx0 + x, cy0 + y) - background) > 24) { rows[y]++; cols[x]++; total++; }
    int minRow = cw / 50 + 1, minCol = ch / 50 + 1, top = -1, bottom = -1, left = -1, right = -1;
    for (int y = 0; y < ch; y++) if (rows[y] >= minRow) { if (top < 0) top = y; bottom = y; }
    for (int x = 0; x < cw; x++) if (cols[x] >= minCol) { if (left < 0) left = x; right = x; }
    free(rows);
    free(cols);
    int side = cw < ch ? cw : ch;
    if (top < 0 || left < 0) return 0;
    int bw = right - left + 1, bh = bottom - top + 1;
    if (bw < side * size_range / 2 || bh < side * size_range / 2 || bw < 8 || bh < 8) return 0;
    /* template: the box on a grid x grid raster */
    double sum = 0, sum2 = 0, norm = 0;
    int n = grid * grid;
    for (int gy = 0; gy < grid; gy++)
        for (int gx = 0; gx < grid; gx++) {
            int x0 = left + gx * bw / grid, x1 = left + (gx + 1) * bw / grid, y0 = top + gy * bh / grid, y1 = top + (gy + 1) * bh / grid;
            double cell = 0;
            int count = 0;
            for (int y = y0; y < (y1 > y0 ? y1 : y0 + 1); y++)
                for (int x = x0; x < (x1 > x0 ? x1 : x0 + 1); x++) { cell += pixel(g, w, h, orientation, cx0 + x, cy0 + y); count++; }
            tmpl[gy * grid + gx] = (float) (cell / count);
        }
    for (int i = 0; i < n; i++) { sum += tmpl[i]; sum2 += tmpl[i] * tmpl[i]; }
    double mean = sum / n, deviation = sqrt(fmax(0, sum2 / n - mean * mean));
    for (int i = 0; i < n; i++) { tmpl[i] -= mean; norm += tmpl[i] * tmpl[i]; }
    norm = sqrt(norm);
    for (int i = 0; i < n; i++) tmpl[i] = norm > 1e-6 ? (float) (tmpl[i] / norm) : (i == 0);
    memset(f, 0, sizeof *f);
    head_pose(g, w, h, orientation, cx0 + left, cy0 + top, bw, bh, background, f);
    f->cx = left + bw / 2.0f; f->cy = top + bh / 2.0f; f->w = bw; f->h = bh;
    f->confidence = (float) total / (bw * bh);
    f->quality = (float) fmin(10.0, deviation / 8.0);
    f->n = n;
    f->tmpl = tmpl;
    return 1;
}

static jobject new_fbface(JNIEnv *env, const Face *f, int job) {
    jclass cls = (*env)->FindClass(env, "com/dalvinex/detreclib/detection/FBFace");
    if (!cls) return NULL;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(JJIFFFFFFFFFFFFFZ)V");
    jobject o = (*env)->NewObject(env, cls, init, job ? -(f->id + 1) : f->id, (jlong) -1, (jint) -1, f->cx, f->cy, f->w, f->h,
            f->yaw, f->pitch, f->roll, f->confidence, 0.0f, f->quality, 0.0f, 0.0f, 1.0f, job ? JNI_FALSE : JNI_TRUE);
    float left = f->cx - f->w / 2, top = f->cy - f->h / 2;
    (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, cls, "setEyes", "(FFFF)V"), left + f->w * 0.3f, top + f->h * 0.4f, left + f->w * 0.7f, top + f->h * 0.4f);
    (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, cls, "setNose", "(FF)V"), f->cx, top + f->h * 0.6f);
    (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, cls, "setMouth", "(FF)V"), f->cx, top + f->h * 0.8f);
    (*env)->DeleteLocalRef(env, cls);
    return o;
}

static int put_face_or_job(JNIEnv *env, jobjectArray out, int index, const Face *f, int job) {
    if (!out || index >= (*env)->GetArrayLength(env, out)) return 0;
    jobject o = new_fbface(env, f, job);
    (*env)->SetObjectArrayElement(env, out, index, o);
    (*env)->DeleteLocalRef(env, o);
    return 1;
}

static int put_face(JNIEnv *env, jobjectArray out, int index, const Face *f) {
    return put_face_or_job(env, out, index, f, 0);
}

/* Detects in grey data and keeps the face as a new handle, handed out as a job if background; returns faces found (0 or 1) */
static int detect_and_store(JNIEnv *env, const unsigned char *g, int w, int h, int orientation, int cx0, int cy0, int cw, int ch, jobjectArray out, int background) {
    Face f;
    float tmpl[MAX_GRID * MAX_GRID];
    pthread_mutex_lock(&lock);
    int found = detect(g, w, h, orientation, cx0, cy0, cw, ch, &f, tmpl);
    Face stored;
    if (found) stored = *add_face(&f);
    pthread_mutex_unlock(&lock);
    return found ? put_face_or_job(env, out, 0, &stored, background) || !out : 0;
}

/* Grey levels of a byte buffer: one byte per pixel (grey, or the luma plane of YUV), or 3 / 4
 * bytes per pixel averaged */
static unsigned char *grey_of(JNIEnv *env, jbyteArray data, int w, int h) {
    int len = (*env)->GetArrayLength(env, data), n = w * h;
    if (w <= 0 || h <= 0 || len < n) return NULL;
    unsigned char *buf = malloc(len), *g = malloc(n);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) buf);
    int bpp = len >= 4 * n ? 4 : len >= 3 * n ? 3 : 1;
    for (int i = 0; i < n; i++)
        g[i] = bpp == 1 ? buf[i] : (buf[i * bpp] + buf[i * bpp + 1] + buf[i * bpp + 2]) / 3;
    free(buf);
    return g;
}

/* Grey levels of an image file, decoded by android.graphics.BitmapFactory */
static unsigned char *grey_of_file(JNIEnv *env, jstring path, int *w, int *h) {
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jobject bitmap = (*env)->CallStaticObjectMethod(env, factory, (*env)->GetStaticMethodID(env, factory, "decodeFile", "(Ljava/lang/String;)Landroid/graphics/Bitmap;"), path);
    if ((*env)->ExceptionCheck(env) || !bitmap) return NULL;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    int n = *w * *h;
    jintArray pixels = (*env)->NewIntArray(env, n);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"), pixels, 0, *w, 0, 0, *w, *h);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    unsigned char *g = malloc(n);
    for (int i = 0; i < n; i++) g[i] = (unsigned char) ((((p[i] >> 16) & 255) * 299 + ((p[i] >> 8) & 255) * 587 + (p[i] & 255) * 114) / 1000);
    (*env)->ReleaseIntArrayElements(env, pixels, p, JNI_ABORT);
    return g;
}

static int detect_file(JNIEnv *env, jstring path, int orientation, jobjectArray out) {
    int w, h;
    unsigned char *g = grey_of_file(env, path, &w, &h);
    if (!g) {
        if (!(*env)->ExceptionCheck(env)) throw_new(env, "java/io/FileNotFoundException", "Cannot read image");
        return 0;
    }
    int n = detect_and_store(env, g, w, h, orientation, 0, 0, 0, 0, out, 0);
    free(g);
    return n;
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_dalvinex_detreclib_DetRecLib_##name

/* ---- context ---- */

JNI(void, initializeContextJNI)(JNIEnv *env, jclass c, jstring sourceDir, jstring destDir, jstring modelsPath, jstring dbPath, jstring keyAlias,
        jint matrixTemplateVersion, jint detectorVersion, jint eyeDetectionVariant, jfloat detectionSizeRange, jfloat detectionSizeRangeCropped,
        jint rollLarge, jint rollSmall, jint yawLarge, jint yawSmall, jfloat confidenceThreshold, jfloat qualityThreshold, jfloat trackingQualityThreshold,
        jboolean forceGrayscale, jboolean multiThreading, jstring logDir, jstring logLevel, jint logFileMax, jboolean normalizeCoordinates,
        jint defaultSecurityLevel, jint defaultSuggestionAccuracy, jboolean authenticateUsingSubjectTemplate, jfloatArray recognitionThresholds,
        jfloatArray authenticationThresholds, jboolean detectSmile, jint yawPitchVariant, jint lightingCompensation, jint lightingMatrix,
        jint poseCompensation, jfloat authenticationThresholdIdCard) {
    const char *src = (*env)->GetStringUTFChars(env, sourceDir, NULL), *models = (*env)->GetStringUTFChars(env, modelsPath, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s/%s/face_grid.txt", src, models);
    (*env)->ReleaseStringUTFChars(env, sourceDir, src);
    (*env)->ReleaseStringUTFChars(env, modelsPath, models);
    FILE *fp = fopen(path, "r");
    int g = 0;
    char line[256];
    while (fp && fgets(line, sizeof line, fp)) if (sscanf(line, "grid %d", &g) == 1) break;
    if (fp) fclose(fp);
    if (g < 2 || g > MAX_GRID) {
        throw_new(env, "java/io/FileNotFoundException", "Face model missing or invalid: VerIDModels/face_grid.txt");
        return;
    }
    pthread_mutex_lock(&lock);
    while (nfaces) remove_face_at(0);
    grid = g;
    nrec = (*env)->GetArrayLength(env, recognitionThresholds);
    nauth = (*env)->GetArrayLength(env, authenticationThresholds);
    nrec = nrec > MAX_LEVELS ? MAX_LEVELS : nrec;
    nauth = nauth > MAX_LEVELS ? MAX_LEVELS : nauth;
    (*env)->GetFloatArrayRegion(env, recognitionThresholds, 0, nrec, rec_thresholds);
    (*env)->GetFloatArrayRegion(env, authenticationThresholds, 0, nauth, auth_thresholds);
    security_level = defaultSecurityLevel;
    suggestion_accuracy = defaultSuggestionAccuracy;
    use_subject_template = authenticateUsingSubjectTemplate;
    size_range = detectionSizeRange;
    const char *dest = (*env)->GetStringUTFChars(env, destDir, NULL), *db = (*env)->GetStringUTFChars(env, dbPath, NULL);
    snprintf(db_path, sizeof db_path, "%s/%s", dest, db);
    (*env)->ReleaseStringUTFChars(env, destDir, dest);
    (*env)->ReleaseStringUTFChars(env, dbPath, db);
    load_db();
    ready = 1;
    pthread_mutex_unlock(&lock);
}

JNI(void, destroyContextJNI)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    while (nfaces) remove_face_at(0);
    ready = 0;
    pthread_mutex_unlock(&lock);
}

JNI(void, nativePipeSTDERRToLogcat)(JNIEnv *env, jclass c) {
    /* the stand-in writes its few messages straight to stderr */
}

JNI(void, setSecurityLevelJNI)(JNIEnv *env, jclass c, jint level) {
    if (level < 0 || level >= nauth) { throw_new(env, "java/lang/IllegalArgumentException", "No such security level"); return; }
    security_level = level;
}

JNI(jint, getSecurityLevelJNI)(JNIEnv *env, jclass c) {
    return security_level < nauth ? security_level : nauth - 1;
}

/* ---- detection ---- */

JNI(jint, detectFacesWithDataJNI)(JNIEnv *env, jclass c, jbyteArray data, jint width, jint height, jint orientation, jobjectArray hints,
        jobjectArray out, jint mode, jboolean extractInfo, jboolean track, jboolean background) {
    if (!check_ready(env)) return 0;
    unsigned char *g = grey_of(env, data, width, height);
    if (!g) { throw_new(env, "java/lang/IllegalArgumentException", "Image data shorter than width x height"); return 0; }
    int n = detect_and_store(env, g, width, height, orientation, 0, 0, 0, 0, out, background);
    free(g);
    return n;
}

JNI(jint, detectFacesWithDataReducedJNI)(JNIEnv *env, jclass c, jbyteArray data, jint width, jint height, jint orientation, jobjectArray hints,
        jobjectArray out, jint mode, jint left, jint top, jint cropWidth, jint cropHeight, jint faceOrientation, jboolean extractInfo, jboolean track) {
    if (!check_ready(env)) return 0;
    unsigned char *g = grey_of(env, data, width, height);
    if (!g) { throw_new(env, "java/lang/IllegalArgumentException", "Image data shorter than width x height"); return 0; }
    int n = detect_and_store(env, g, width, height, orientation, left, top, cropWidth, cropHeight, out, 0);
    free(g);
    return n;
}

JNI(jint, detectFacesJNI)(JNIEnv *env, jclass c, jstring path, jstring control, jobjectArray hints, jobjectArray out, jint capacity,
        jint orientation, jboolean background, jboolean useFaceRect, jboolean useFaceId) {
    if (!check_ready(env)) return 0;
    return detect_file(env, path, orientation, out);
}

static jint detect_file_and_call(JNIEnv *env, jstring path, jint orientation, jobject target, const char *method) {
    if (!check_ready(env)) return 0;
    jclass cls = (*env)->FindClass(env, "com/dalvinex/detreclib/detection/FBFace");
    jobjectArray found = (*env)->NewObjectArray(env, 1, cls, NULL);
    int n = detect_file(env, path, orientation, found);
    if ((*env)->ExceptionCheck(env)) return 0;
    jobjectArray result = (*env)->NewObjectArray(env, n, cls, n ? (*env)->GetObjectArrayElement(env, found, 0) : NULL);
    (*env)->CallVoidMethod(env, target, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), method, "([Lcom/dalvinex/detreclib/detection/FBFace;)V"), result);
    return n;
}

JNI(jint, detectFacesWithTrickleJNI)(JNIEnv *env, jclass c, jstring path, jstring control, jobjectArray hints, jint orientation, jobject messenger) {
    return detect_file_and_call(env, path, orientation, messenger, "sendFaceUpdateMessage");
}

JNI(jint, detectFacesWithTrickleUsingCallbackJNI)(JNIEnv *env, jclass c, jstring path, jstring control, jobjectArray hints, jint orientation, jobject callback) {
    return detect_file_and_call(env, path, orientation, callback, "onFindFaces");
}

/* Faces are finished when detected: polling a job or a known handle returns the handle at once */
JNI(jboolean, pollBackgroundProcessingByFaceIdJNI)(JNIEnv *env, jclass c, jlong id, jobjectArray out) {
    if (!check_ready(env)) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    Face *f = find_face(id < -1 ? -id - 1 : id), copy;
    if (f) copy = *f;
    pthread_mutex_unlock(&lock);
    return f && put_face(env, out, 0, &copy) ? JNI_TRUE : JNI_FALSE;
}

JNI(void, loadFaceJNI)(JNIEnv *env, jclass c, jlong id, jobjectArray out) {
    if (!check_ready(env)) return;
    pthread_mutex_lock(&lock);
    Face *f = find_face(id), copy;
    if (f) copy = *f;
    pthread_mutex_unlock(&lock);
    if (f) put_face(env, out, 0, &copy);
}

JNI(void, deleteFaceJNI)(JNIEnv *env, jclass c, jlong id) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < nfaces; i++)
        if (faces[i].id == id) {
            int enrolled = faces[i].subject != NULL;
            remove_face_at(i);
            if (enrolled) save_db();
            break;
        }
    pthread_mutex_unlock(&lock);
}

JNI(void, deleteFacesJNI)(JNIEnv *env, jclass c, jlongArray ids) {
    int n = (*env)->GetArrayLength(env, ids);
    jlong *p = (*env)->GetLongArrayElements(env, ids, NULL);
    for (int i = 0; i < n; i++) Java_com_dalvinex_detreclib_DetRecLib_deleteFaceJNI(env, c, p[i]);
    (*env)->ReleaseLongArrayElements(env, ids, p, JNI_ABORT);
}

JNI(void, outputDebugImagesForFaceJNI)(JNIEnv *env, jclass c, jbyteArray data, jint width, jint height, jint orientation, jlong id,
        jint mode, jstring dir, jstring prefix) {
    /* writes the face's template raster as a PGM image: <dir>/<prefix>_<id>.pgm */
    if (!check_ready(env)) return;
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL), *p = (*env)->GetStringUTFChars(env, prefix, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s/%s_%lld.pgm", d, p, (long long) id);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    (*env)->ReleaseStringUTFChars(env, prefix, p);
    pthread_mutex_lock(&lock);
    Face *f = find_face(id);
    FILE *fp = f ? fopen(path, "wb") : NULL;
    if (fp) {
        fprintf(fp, "P5 %d %d 255\n", grid, grid);
        for (int i = 0; i < f->n; i++) fputc((int) fmaxf(0, fminf(255, 128 + f->tmpl[i] * 512)), fp);
        fclose(fp);
    }
    pthread_mutex_unlock(&lock);
}

/* ---- templates ---- */

JNI(jbyteArray, extractBinaryFaceTemplateJNI)(JNIEnv *env, jclass c, jlong id) {
    if (!check_ready(env)) return NULL;
    unsigned char buf[44 + MAX_GRID * MAX_GRID * 4];
    pthread_mutex_lock(&lock);
    Face *f = find_face(id);
    int size = f ? serialize(f, buf) : 0;
    pthread_mutex_unlock(&lock);
    if (!size) return NULL;
    jbyteArray result = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) buf);
    return result;
}

JNI(jfloatArray, getTemplateForFaceJNI)(JNIEnv *env, jclass c, jlong id) {
    if (!check_ready(env)) return NULL;
    float tmpl[MAX_GRID * MAX_GRID];
    pthread_mutex_lock(&lock);
    Face *f = find_face(id);
    int n = f ? f->n : 0;
    if (f) memcpy(tmpl, f->tmpl, n * sizeof(float));
    pthread_mutex_unlock(&lock);
    if (!n) { throw_new(env, "java/lang/IllegalArgumentException", "No face with this id"); return NULL; }
    jfloatArray result = (*env)->NewFloatArray(env, n);
    (*env)->SetFloatArrayRegion(env, result, 0, n, tmpl);
    return result;
}

static unsigned char *bytes_of(JNIEnv *env, jbyteArray array, int *len) {
    *len = (*env)->GetArrayLength(env, array);
    unsigned char *buf = malloc(*len > 0 ? *len : 1);
    (*env)->GetByteArrayRegion(env, array, 0, *len, (jbyte *) buf);
    return buf;
}

/* A new handle for the face the template was made from */
JNI(jint, convertBinaryFaceTemplateJNI)(JNIEnv *env, jclass c, jbyteArray data, jobjectArray out) {
    if (!check_ready(env)) return 0;
    int len;
    unsigned char *buf = bytes_of(env, data, &len);
    Face f, stored;
    pthread_mutex_lock(&lock);
    int valid = deserialize(buf, len, &f);
    if (valid) stored = *add_face(&f);
    pthread_mutex_unlock(&lock);
    free(buf);
    return valid ? put_face(env, out, 0, &stored) : 0;
}

/* The enrolled faces whose template is this one */
JNI(jint, getFBFacesFromBinaryTemplateJNI)(JNIEnv *env, jclass c, jbyteArray data, jobjectArray out) {
    if (!check_ready(env)) return 0;
    int len, count = 0;
    unsigned char *buf = bytes_of(env, data, &len);
    Face f;
    pthread_mutex_lock(&lock);
    int valid = deserialize(buf, len, &f), capacity = (*env)->GetArrayLength(env, out);
    for (int i = 0; valid && i < nfaces && count < capacity; i++)
        if (faces[i].subject && faces[i].n == f.n && !memcmp(faces[i].tmpl, f.tmpl, f.n * sizeof(float)))
            count += put_face(env, out, count, &faces[i]);
    pthread_mutex_unlock(&lock);
    free(buf);
    return count;
}

/* ---- subjects ---- */

JNI(void, tagFaceJNI)(JNIEnv *env, jclass c, jlong id, jstring subject) {
    if (!check_ready(env)) return;
    const char *s = (*env)->GetStringUTFChars(env, subject, NULL);
    pthread_mutex_lock(&lock);
    Face *f = find_face(id);
    if (f && !(f->subject && !strcmp(f->subject, s))) {
        Face copy = *f;
        copy.subject = (char *) s;
        add_face(&copy);
        save_db();
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, subject, s);
    if (!f) throw_new(env, "java/lang/IllegalArgumentException", "No face with this id");
}

/* The subject's faces stay as plain handles: its enrolment is gone */
JNI(void, deleteSubjectJNI)(JNIEnv *env, jclass c, jstring subject) {
    if (!check_ready(env)) return;
    const char *s = (*env)->GetStringUTFChars(env, subject, NULL);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < nfaces; i++)
        if (faces[i].subject && !strcmp(faces[i].subject, s)) { free(faces[i].subject); faces[i].subject = NULL; }
    save_db();
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, subject, s);
}

JNI(jint, getAllSubjectNamesJNI)(JNIEnv *env, jclass c, jobjectArray out) {
    if (!check_ready(env)) return 0;
    int count = 0, capacity = (*env)->GetArrayLength(env, out);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < nfaces && count < capacity; i++) {
        if (!faces[i].subject) continue;
        int seen = 0;
        for (int j = 0; j < i && !seen; j++) seen = faces[j].subject && !strcmp(faces[j].subject, faces[i].subject);
        if (seen) continue;
        jstring name = (*env)->NewStringUTF(env, faces[i].subject);
        (*env)->SetObjectArrayElement(env, out, count++, name);
        (*env)->DeleteLocalRef(env, name);
    }
    pthread_mutex_unlock(&lock);
    return count;
}

JNI(jint, getAllRegisteredFacesForSubjectJNI)(JNIEnv *env, jclass c, jstring subject, jobjectArray out) {
    if (!check_ready(env)) return 0;
    const char *s = (*env)->GetStringUTFChars(env, subject, NULL);
    int count = 0, capacity = (*env)->GetArrayLength(env, out);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < nfaces && count < capacity; i++)
        if (faces[i].subject && !strcmp(faces[i].subject, s)) count += put_face(env, out, count, &faces[i]);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, subject, s);
    return count;
}

JNI(void, authenticateFaceToSubjectJNI)(JNIEnv *env, jclass c, jlong id, jstring subject, jobject results) {
    if (!check_ready(env)) return;
    const char *s = (*env)->GetStringUTFChars(env, subject, NULL);
    int enrolled = 0;
    pthread_mutex_lock(&lock);
    Face *f = find_face(id);
    float score = f ? subject_score(f, s, &enrolled) : 0;
    float threshold = nauth ? auth_thresholds[security_level < nauth ? security_level : nauth - 1] : 1;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, subject, s);
    if (!f) { throw_new(env, "java/lang/IllegalArgumentException", "No face with this id"); return; }
    jclass cls = (*env)->GetObjectClass(env, results);
    (*env)->SetBooleanField(env, results, (*env)->GetFieldID(env, cls, "authenticated", "Z"), enrolled && score >= threshold);
    (*env)->SetFloatField(env, results, (*env)->GetFieldID(env, cls, "confidenceScore", "F"), score);
}

JNI(jstring, suggestSubjectJNI)(JNIEnv *env, jclass c, jlong id) {
    if (!check_ready(env)) return NULL;
    char best[1024] = "";
    float bestScore = nrec ? rec_thresholds[suggestion_accuracy < nrec ? suggestion_accuracy : nrec - 1] : 1;
    pthread_mutex_lock(&lock);
    Face *f = find_face(id);
    for (int i = 0; f && i < nfaces; i++) {
        int enrolled;
        if (!faces[i].subject) continue;
        float score = subject_score(f, faces[i].subject, &enrolled);
        if (score >= bestScore) { bestScore = score; snprintf(best, sizeof best, "%s", faces[i].subject); }
    }
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, best);
}
