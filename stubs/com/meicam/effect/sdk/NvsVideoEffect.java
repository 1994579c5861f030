// Stand-in for the Meishe effect SDK (com.meicam.*, native renderer not in the tree): a plain stand-in, called members only.
// An effect keeps the parameters set on it by name; it renders nothing itself.
package com.meicam.effect.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsVideoEffect {
    private final Map<String, Object> mValues = new HashMap<>();
    private final NvsARSceneManipulate mARSceneManipulate = new NvsARSceneManipulate();

    NvsVideoEffect() {
    }

    public void setBooleanVal(String name, boolean value) {
        mValues.put(name, value);
    }

    public void setFloatVal(String name, double value) {
        mValues.put(name, value);
    }

    public void setStringVal(String name, String value) {
        mValues.put(name, value);
    }

    public NvsARSceneManipulate getARSceneManipulate() {
        return mARSceneManipulate;
    }

    public void release() {
        mValues.clear();
    }
}
