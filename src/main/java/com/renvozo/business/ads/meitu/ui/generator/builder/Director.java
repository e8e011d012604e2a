/*
 * Maps each kind of render element to the ViewBuilder that draws it. Each constant owns one
 * builder instance for the life of the process, because enum constants are created once, and every
 * call to direct on that constant reuses it. direct returns the builder's build result, so false
 * means that builder's canBuild rejected the element and nothing was added.
 */
package com.renvozo.business.ads.meitu.ui.generator.builder;

/**
 * 按元素类型分派到对应的 view builder
 */
public enum Director {

    HotspotDirector {
        // A hotspot is drawn as a plain transparent View. It reacts to touch only through the link
        // listener that ViewBuilder attaches.
        private PlainViewBuilder hotSpotBuilder = new PlainViewBuilder();

        @Override
        public boolean direct(BuildParams params) {
            return hotSpotBuilder.build(params);
        }
    },
    ImageDirector {
        private ImageViewBuilder mBuilder = new ImageViewBuilder();

        @Override
        public boolean direct(BuildParams params) {
            return mBuilder.build(params);
        }
    },
    ButtonDirector {
        private ButtonBuilder buttonBuilder = new ButtonBuilder();

        @Override
        public boolean direct(BuildParams params) {
            return buttonBuilder.build(params);
        }
    },
    GifImageDirector {
        private GifImageBuilder gifImageBuilder = new GifImageBuilder();

        @Override
        public boolean direct(BuildParams params) {
            return gifImageBuilder.build(params);
        }
    },
    VideoDirector {
        private VideoViewBuilder videoViewBuilder = new VideoViewBuilder();

        @Override
        public boolean direct(BuildParams params) {
            return videoViewBuilder.build(params);
        }
    },
    TextDirector {
        private TextViewBuilder textViewBuilder = new TextViewBuilder();

        @Override
        public boolean direct(BuildParams params) {
            return textViewBuilder.build(params);
        }
    };

    public abstract boolean direct(BuildParams param);
}
