/*
 * Appends dex files to a class loader's dex lookup list by reflection. inject splits the resolved
 * path list and loads each entry, through the native direct loader or through DexFile.loadDex. It
 * wraps each result in a DexPathList$Element built by makeElement, then stores a new dexElements
 * array holding the old elements followed by the new ones. makeElement finds which public Element
 * constructor the runtime offers and keeps it with a mode number in two static fields, so later
 * calls reuse it without repeating the search.
 */
package com.volcengine.zeus.dex;

import com.volcengine.zeus.d.SdkUtils;
import com.volcengine.zeus.e.DexNameUtils;
import com.volcengine.zeus.e.DexPathResolver;
import com.volcengine.zeus.util.FieldUtils;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.zip.ZipFile;

public final class DexInjector {
    /**
     * Argument layout of the cached constructor: 8, 4, 2 or 1 for the four signatures tried, and 0
     * when none matched.
     */
    private static volatile int USE_METHOD = 0;

    private static final int USE_METHOD_ELEMENT_1 = 1;
    private static final int USE_METHOD_ELEMENT_2 = 2;
    private static final int USE_METHOD_ELEMENT_4 = 4;
    private static final int USE_METHOD_ELEMENT_8 = 8;

    /**
     * Element constructor found by makeElement; it stays null when no signature matched, so the
     * search runs again on the next call.
     */
    private static volatile Constructor<?> sElementConstructor = null;

    /**
     * dexDir and version give a colon-separated list of dex paths. Each entry becomes one element,
     * and a new dexElements array replaces the old one. An entry that gives no element throws
     * IOException and leaves dexElements as it was.
     */
    public static void inject(ClassLoader loader, String dexDir, int version) throws IOException, IllegalAccessException {
        // The loader must have a field named pathList that FieldUtils.getField can reach; its
        // value owns the dexElements array replaced below.
        Field pathListField = FieldUtils.getField(loader.getClass(), "pathList");
        Object pathList = pathListField.get(loader);

        ArrayList<Object> additionalElements = new ArrayList<>();

        Object directDexFile;
        String dexLocation;
        String dexPath = DexPathResolver.getDexPath(dexDir, version);
        String rootDir = SdkUtils.getDexOptDir(dexDir, version);
        // Each colon-separated entry becomes one element, in order; "a.jar:b.jar" yields two.
        for (String path : dexPath.split(":")) {
            // A null result from the native loader sends the path to DexFile.loadDex, whose
            // optimized output is named by DexNameUtils inside the opt directory for this dexDir
            // and version.
            directDexFile = DirectDex.native_load_direct_dex(path);
            if (null == directDexFile) {
                dexLocation = rootDir + File.separator + DexNameUtils.getOptimizedFileName(path);
                directDexFile = DexFile.loadDex(path, dexLocation, 0);
            }
            Object element = makeElement(new File(path), directDexFile);
            if (element == null) {
                throw new IOException("no dex element for " + path);
            }
            additionalElements.add(element);
        }

        final Object[] newElements = additionalElements.toArray();
        Field dexElementField = FieldUtils.getField(pathList.getClass(), "dexElements");
        Object[] originalElements = (Object[]) dexElementField.get(pathList);
        // The merged array uses the runtime component type of the existing array, so a typed
        // Element array is stored rather than an Object[].
        Class<?> type = originalElements.getClass().getComponentType();
        Object[] combined = newElements;
        int originalLength = originalElements.length;
        int extraLength = combined.length;
        // Old elements come first and new ones after, and class lookup walks dexElements in order,
        // so a class present in both resolves from the original entries. With 3 old and 2 new
        // elements, the new ones sit at indexes 3 and 4 of a length-5 array.
        Object[] mergedElements = (Object[]) Array.newInstance(type, originalLength + extraLength);
        System.arraycopy(originalElements, 0, mergedElements, 0, originalElements.length);
        System.arraycopy(combined, 0, mergedElements, originalElements.length, combined.length);
        dexElementField.set(pathList, mergedElements);
    }

    private static Object makeElement(File root, Object dexFile) {
        // The static cache is read once into locals; a cached constructor skips every lookup below
        // and keeps the cached mode.
        int use_method = USE_METHOD;
        Constructor<?> constructor = sElementConstructor;
        Class<?> cls = null;

        // If the Element class is not found, cls stays null, every getConstructor call below
        // throws inside its try, and the result is mode 0 with no constructor.
        if (constructor == null) {
            try {
                cls = Class.forName("dalvik.system.DexPathList$Element");
            } catch (Exception ignore) {
            }
        }

        // Signatures are tried from the four-argument form down to the DexFile-and-File form, and
        // the first match wins; getConstructor sees only public constructors.
        if (null == constructor) {
            try {
                constructor = cls.getConstructor(File.class, boolean.class, File.class, DexFile.class);
                constructor.setAccessible(true);
                use_method = USE_METHOD_ELEMENT_8;
            } catch (Exception ignore) {
                constructor = null;
            }

        }

        if (null == constructor) {
            try {
                constructor = cls.getConstructor(File.class, ZipFile.class, DexFile.class);
                constructor.setAccessible(true);
                use_method = USE_METHOD_ELEMENT_4;
            } catch (Exception ignore) {
                constructor = null;
            }

        }

        if (null == constructor) {
            try {
                constructor = cls.getConstructor(File.class, File.class, DexFile.class);
                constructor.setAccessible(true);
                use_method = USE_METHOD_ELEMENT_2;
            } catch (Exception ignore) {
                constructor = null;
            }
        }

        if (null == constructor) {
            try {
                constructor = cls.getConstructor(DexFile.class, File.class);
                constructor.setAccessible(true);
                use_method = USE_METHOD_ELEMENT_1;
            } catch (Exception ignore) {
                constructor = null;
            }
        }

        // Written back even when null, so a failed search is not remembered.
        sElementConstructor = constructor;
        USE_METHOD = use_method;

        Object result = null;
        // The mode sets the argument list. Two-File and ZipFile forms get null as the second
        // argument. The boolean form gets false and a null File. The DexFile form gets the dex file
        // and its path. Mode 0 builds nothing and returns null.
        switch (use_method) {
            case USE_METHOD_ELEMENT_2: {
                result = invokeConstructor(constructor, root, null, dexFile);
                break;
            }

            case USE_METHOD_ELEMENT_4: {
                result = invokeConstructor(constructor, root, null, dexFile);
                break;
            }

            case USE_METHOD_ELEMENT_1: {
                result = invokeConstructor(constructor, dexFile, root);
                break;
            }

            case USE_METHOD_ELEMENT_8: {
                result = invokeConstructor(constructor, root,
                        Boolean.FALSE, null, dexFile);
                break;
            }

            default: {
                break;
            }

        }
        return result;
    }

    /**
     * Any failure, such as a wrong argument type or a constructor that throws, yields null, which
     * inject turns into an IOException.
     */
    private static Object invokeConstructor(Constructor<?> constructor, Object... args) {
        try {
            return constructor.newInstance(args);
        } catch (Exception ignore) {
        }
        return null;
    }
}
