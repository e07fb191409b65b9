package com.soltevex.whiteboard.config;

import android.content.Context;

public abstract class WhiteboardConfiguration {
    /**
     * A single configuration shared across the whole process; it stays null until setConfiguration
     * is called.
     */
    private static WhiteboardConfiguration sConfiguration;


    /** @return an array of colors which represent the possible colors players can be */
    public abstract PlayerColor[] getPlayerColorOptions();

    /** @return an array of strings which represent all player positions in this configuration */
    public abstract String[] getPlayerPositions();

    /** Implement this method to do any custom item registrations your game is going to use */
    public abstract void onRegisterWhiteboardItems(Context context);

    public abstract WhiteboardBackground[] getBackgrounds();

    /**
     * Replaces any configuration set earlier, so the last call wins.
     */
    public static void setConfiguration(WhiteboardConfiguration configuration) {
        sConfiguration = configuration;
    }

    /**
     * Returns null if setConfiguration has never been called.
     */
    public static WhiteboardConfiguration getConfiguration() {
        return sConfiguration;
    }

    /** This is a helper class for grouping the background/thumbnail resource Ids and its name to easily make arrays of them in the configuration */
    public static class WhiteboardBackground {
        public String name;
        public int backgroundResourceId;
        public int thumbnailResourceId;

        public WhiteboardBackground(String name, int backgroundResourceId, int thumbnailResourceId) {
            this.name = name;
            this.backgroundResourceId = backgroundResourceId;
            this.thumbnailResourceId = thumbnailResourceId;
        }
    }

    /** This is a helper class for grouping background color/text color together to easily make arrays of player colors in the configuration */
    public static class PlayerColor {
        public int backgroundColor;
        public int textColor;

        /**
         * Argument order is background first, then text.
         */
        public PlayerColor(int background, int text) {
            backgroundColor = background;
            textColor = text;
        }
    }
}
