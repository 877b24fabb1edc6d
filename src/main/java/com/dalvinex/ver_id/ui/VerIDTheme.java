/*
 * Holds the colours used to draw the Ver-ID interface: a neutral and a highlight pair of fill and
 * text colours plus a background colour. A theme is either the shared default from getDefault or
 * one built from explicit colour schemes. It is Parcelable, so writeToParcel and the Parcel
 * constructor must read and write the same five ints in the same order.
 */
package com.dalvinex.ver_id.ui;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class VerIDTheme implements Parcelable {

    /**
     * Pairs a fill colour with the text colour drawn on top of it; both are immutable once
     * constructed.
     */
    public static class ColourScheme {
        private int colour;
        private int textColour;

        public ColourScheme(int colour, int textColour) {
            this.colour = colour;
            this.textColour = textColour;
        }

        public int getTextColour() {
            return textColour;
        }

        public int getColour() {
            return colour;
        }
    }

    /**
     * Reads the five ints in exactly the order writeToParcel writes them: neutral fill, neutral
     * text, highlight fill, highlight text, background.
     */
    protected VerIDTheme(Parcel in) {
        int neutralColour = in.readInt();
        int neutralTextColour = in.readInt();
        this.neutralColours = new ColourScheme(neutralColour, neutralTextColour);
        int highlightColour = in.readInt();
        int highlightTextColour = in.readInt();
        this.highlightColours = new ColourScheme(highlightColour, highlightTextColour);
        this.backgroundColour = in.readInt();
    }

    public static final Creator<VerIDTheme> CREATOR = new Creator<VerIDTheme>() {
        @Override
        public VerIDTheme createFromParcel(Parcel in) {
            return new VerIDTheme(in);
        }

        @Override
        public VerIDTheme[] newArray(int size) {
            return new VerIDTheme[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The outer class can read the private ColourScheme fields directly; changing this order
        // breaks the Parcel constructor.
        dest.writeInt(this.neutralColours.colour);
        dest.writeInt(this.neutralColours.textColour);
        dest.writeInt(this.highlightColours.colour);
        dest.writeInt(this.highlightColours.textColour);
        dest.writeInt(this.backgroundColour);
    }

    /**
     * Built by the private constructor, so it takes the field initialiser values below: white on
     * black, green on black, and black at alpha 153 of 255 (60% opaque).
     */
    private static VerIDTheme defaultTheme = new VerIDTheme();

    private VerIDTheme() {}

    public static VerIDTheme getDefault() {
        return defaultTheme;
    }

    private ColourScheme neutralColours = new ColourScheme(Color.WHITE, Color.BLACK);
    private ColourScheme highlightColours = new ColourScheme(Color.GREEN, Color.BLACK);
    private int backgroundColour = Color.argb(153, 0, 0, 0);

    /**
     * The field initialisers run first and are then overwritten with the given values.
     */
    public VerIDTheme(ColourScheme neutralColours, ColourScheme highlightColours, int backgroundColour) {
        this.neutralColours = neutralColours;
        this.highlightColours = highlightColours;
        this.backgroundColour = backgroundColour;
    }

    public ColourScheme getNeutralColours() {
        return neutralColours;
    }

    public ColourScheme getHighlightColours() {
        return highlightColours;
    }

    public int getBackgroundColour() {
        return backgroundColour;
    }
}
