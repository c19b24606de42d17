// Stand-in for MediaPipe's BaseOptions (MediaPipe has no package here): holds the model asset path the task is made with.
package com.google.mediapipe.tasks.core;

public final class BaseOptions {
    private final String modelAssetPath;

    private BaseOptions(String modelAssetPath) {
        this.modelAssetPath = modelAssetPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String modelAssetPath;

        public Builder setModelAssetPath(String modelAssetPath) {
            this.modelAssetPath = modelAssetPath;
            return this;
        }

        public BaseOptions build() {
            if (modelAssetPath == null) {
                throw new IllegalArgumentException("Model asset path is required");
            }
            return new BaseOptions(modelAssetPath);
        }
    }
}
