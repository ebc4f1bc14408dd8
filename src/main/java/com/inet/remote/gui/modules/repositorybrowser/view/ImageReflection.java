package com.inet.remote.gui.modules.repositorybrowser.view;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Draws an image scaled into a target size, with an optional border and an optional mirrored
 * reflection that fades out below it, on a background colour.
 */
public class ImageReflection
{

    /**
     * Where the scaled image is placed.
     */
    public enum CenterMode
    {
        /** The result is as large as the scaled image itself. */
        none,
        /** The result has the full target size, with the scaled image in its centre. */
        center
    }

    private Color backgroundColor = Color.WHITE;

    private int reflectionSize;

    private boolean reflectionInPercent;

    private int targetWidth;

    private int targetHeight;

    private boolean enlarge;

    private int borderWidth;

    private Color borderColor = Color.BLACK;

    private CenterMode centerMode = CenterMode.none;

    /**
     * Sets the colour behind the image and its reflection.
     * 
     * @param color the background colour
     */
    public void setReflectionBGColor( Color color )
    {
        this.backgroundColor = color;
    }

    /**
     * Sets the height of the reflection; 0 draws none.
     * 
     * @param size the height in pixels, or in percent of the framed image's height
     * @param percent true if size is in percent
     */
    public void setReflectionSize( int size, boolean percent )
    {
        this.reflectionSize = size;
        this.reflectionInPercent = percent;
    }

    /**
     * Sets the box the framed image is scaled into, keeping its aspect ratio; 0 or less keeps the
     * image's size.
     * 
     * @param width the width in pixels
     * @param height the height in pixels, without the reflection
     * @param enlarge true to enlarge images smaller than the box, false to only shrink larger ones
     */
    public void setTargetSize( int width, int height, boolean enlarge )
    {
        this.targetWidth = width;
        this.targetHeight = height;
        this.enlarge = enlarge;
    }

    /**
     * Sets the border around the image.
     * 
     * @param width the border width in pixels, 0 for none
     * @param color the border colour
     */
    public void setBorder( int width, Color color )
    {
        this.borderWidth = Math.max( 0, width );
        this.borderColor = color;
    }

    /**
     * @param mode where the scaled image is placed
     */
    public void setCenterMode( CenterMode mode )
    {
        this.centerMode = mode;
    }

    /**
     * Draws the image as configured.
     * 
     * @param source the image
     * @return the drawn image: the box (or the framed image) with the reflection below it
     */
    public Image createReflection( BufferedImage source )
    {
        double scale = 1;
        if( targetWidth > 0 && targetHeight > 0 )
        {
            scale = Math.min( (double)Math.max( 1, targetWidth - 2 * borderWidth ) / source.getWidth(),
                              (double)Math.max( 1, targetHeight - 2 * borderWidth ) / source.getHeight() );
            if( !enlarge )
            {
                scale = Math.min( scale, 1 );
            }
        }
        int imageWidth = Math.max( 1, (int)Math.round( source.getWidth() * scale ) );
        int imageHeight = Math.max( 1, (int)Math.round( source.getHeight() * scale ) );
        int framedWidth = imageWidth + 2 * borderWidth;
        int framedHeight = imageHeight + 2 * borderWidth;
        int reflectionHeight = Math.min( framedHeight, reflectionInPercent ? framedHeight * reflectionSize / 100 : reflectionSize );
        reflectionHeight = Math.max( 0, reflectionHeight );

        boolean centered = centerMode == CenterMode.center;
        int boxWidth = centered ? Math.max( targetWidth, framedWidth ) : framedWidth;
        int boxHeight = centered ? Math.max( targetHeight, framedHeight ) : framedHeight;
        int x = ( boxWidth - framedWidth ) / 2;
        int y = ( boxHeight - framedHeight ) / 2;

        BufferedImage result = new BufferedImage( boxWidth, boxHeight + reflectionHeight, BufferedImage.TYPE_INT_RGB );
        Graphics2D g = result.createGraphics();
        try
        {
            g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
            g.setColor( backgroundColor );
            g.fillRect( 0, 0, result.getWidth(), result.getHeight() );
            if( borderWidth > 0 )
            {
                g.setColor( borderColor );
                g.fillRect( x, y, framedWidth, framedHeight );
            }
            g.drawImage( source, x + borderWidth, y + borderWidth, imageWidth, imageHeight, null );

            // the reflection mirrors the framed image row by row, fading from half opacity to none
            if( reflectionHeight > 0 )
            {
                BufferedImage framed = new BufferedImage( framedWidth, framedHeight, BufferedImage.TYPE_INT_RGB );
                framed.getGraphics().drawImage( result.getSubimage( x, y, framedWidth, framedHeight ), 0, 0, null );
                for( int row = 0; row < reflectionHeight; row++ )
                {
                    float alpha = 0.5f * ( 1 - (float)row / reflectionHeight );
                    g.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, alpha ) );
                    int sourceRow = framedHeight - 1 - row;
                    g.drawImage( framed, x, y + framedHeight + row, x + framedWidth, y + framedHeight + row + 1, 0, sourceRow,
                                 framedWidth, sourceRow + 1, null );
                }
            }
        }
        finally
        {
            g.dispose();
        }
        return result;
    }
}
