package org.rajawali3d.vr;

public final class R {

    public static final class raw {
        public static final int blend_add_fragment_shader = 2131099651;
        public static final int blend_screen_fragment_shader = 2131099652;
        public static final int blur_fragment_shader = 2131099653;
        public static final int color_threshold_shader = 2131099656;
        public static final int copy_fragment_shader = 2131099657;
        public static final int fog_fragment_shader = 2131099663;
        public static final int grey_scale_fragment_shader = 2131099664;
        public static final int minimal_vertex_shader = 2131099668;
        public static final int sepia_fragment_shader = 2131099678;
        public static final int vignette_fragment_shader = 2131099683;
    }

    public static final class styleable {
        public static final int SurfaceView_antiAliasingType = 0;
        public static final int SurfaceView_bitsAlpha = 1;
        public static final int SurfaceView_bitsBlue = 2;
        public static final int SurfaceView_bitsDepth = 3;
        public static final int SurfaceView_bitsGreen = 4;
        public static final int SurfaceView_bitsRed = 5;
        public static final int SurfaceView_frameRate = 6;
        public static final int SurfaceView_isTransparent = 7;
        public static final int SurfaceView_multiSampleCount = 8;
        public static final int SurfaceView_renderMode = 9;
        public static final int[] SurfaceView = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771980, 2130772045, 2130772050, 2130772051};
        public static final int TextureView_antiAliasingType = 0;
        public static final int TextureView_bitsAlpha = 1;
        public static final int TextureView_bitsBlue = 2;
        public static final int TextureView_bitsDepth = 3;
        public static final int TextureView_bitsGreen = 4;
        public static final int TextureView_bitsRed = 5;
        public static final int TextureView_frameRate = 6;
        public static final int TextureView_multiSampleCount = 7;
        public static final int TextureView_renderMode = 8;
        public static final int[] TextureView = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771980, 2130772050, 2130772051};
    }

    public static final class id {
        public static final int RENDER_CONTINUOUS = 2131689513;
        public static final int RENDER_WHEN_DIRTY = 2131689514;
        public static final int coverage = 2131689511;
        public static final int multisample = 2131689512;
    }

    public static final class attr {
        public static final int antiAliasingType = 2130771968;
        public static final int bitsAlpha = 2130771969;
        public static final int bitsBlue = 2130771970;
        public static final int bitsDepth = 2130771971;
        public static final int bitsGreen = 2130771972;
        public static final int bitsRed = 2130771973;
        public static final int frameRate = 2130771980;
        public static final int isTransparent = 2130772045;
        public static final int multiSampleCount = 2130772050;
        public static final int renderMode = 2130772051;
    }
}
