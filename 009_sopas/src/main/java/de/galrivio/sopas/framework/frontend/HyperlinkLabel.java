/*
 * Label that shows its text underlined, switches its foreground between a normal and a hover
 * colour as the mouse enters and leaves, and opens its URL when clicked. The URL also becomes the
 * tooltip. main builds a frame holding one such label for a quick look.
 */
package de.galrivio.sopas.framework.frontend;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
public class HyperlinkLabel extends JLabel
{
  protected Color normalColor;
  protected Color hoverColor;
  protected URL m_url;
  public static void main( String[] args )
  {
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
    Container pane =  frame.getContentPane();
    try
    {
      pane.add( new HyperlinkLabel( "Test", new URL( "http://www.software-vendor.example" ), Color.BLUE, Color.WHITE ) );
    } catch( MalformedURLException e )
    {
      e.printStackTrace();
    }
    frame.pack();
    frame.setVisible( true );
  }

  public HyperlinkLabel( String txt, URL url )
  {
    // The JLabel constructor sets the text through setText, so the overridden setText wraps the
    // initial text too.
    super( txt );
    m_url = url;
    // url must not be null, because toString is called on it here.
    setToolTipText( url.toString() );
    addMouseListener( new InnerMouseListener() );
    setCursor( new Cursor( Cursor.HAND_CURSOR ) );
    normalColor = hoverColor = Color.BLUE;
    setForeground( normalColor );
  }

  public HyperlinkLabel( String txt, URL url, Color normalColor, Color hoverColor )
  {
    this( txt, url );
    this.normalColor = normalColor;
    this.hoverColor = hoverColor;
    // Set again because the delegated constructor already set the foreground to blue.
    setForeground( normalColor );
  }

  @Override
  public void setText( String txt )
  {
    // Wraps the text as HTML, so markup inside txt is rendered rather than shown.
    super.setText( "<html><u>" + txt + "</u></html>" );
  }


  protected boolean displayURL( String url )
  {
    boolean success = true;
    String command = null;
    try
    {
      // open the URL with the Windows protocol handler
      command = "rundll32 url.dll,FileProtocolHandler " + url;
      // Runs the command built from the URL; success turns false only when exec throws
      // IOException.
      Runtime.getRuntime().exec( command );
    } catch( IOException e )
    {
      success = false;
    }

    return success;
  }

  class InnerMouseListener extends MouseAdapter
  {
    @Override
    public void mouseClicked( MouseEvent e )
    {
      displayURL( m_url.toString() );
    }

    @Override
    public void mouseEntered( MouseEvent e )
    {
      setForeground( hoverColor );
    }

    @Override
    public void mouseExited( MouseEvent e )
    {
      setForeground( normalColor );
    }
  }

}
