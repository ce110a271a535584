/*
 * Runs on its own thread to fetch a score over HTTP. It turns the millisecond timestamp in
 * DemoGame.entryName into a month/day/year startTime query parameter and requests DemoGame.demoUrl
 * with it. It then reads the whole body as text and parses it into DemoGame.reachedScore. Any
 * exception is printed and leaves reachedScore unchanged, and the finally block closes the stream
 * and connection and nulls them.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class DataFetcher extends Thread
{
    static HttpConnection connection;
    static InputStream stream;
	Calendar calendar;
	
	public DataFetcher()
	{
	}
	
    public final void run()
    {
        String str;
        String url;
        String startTime;
        String readScoreFromWeb = "0";
        try
        {
			this.calendar = Calendar.getInstance();
			// entryName must hold a decimal millisecond count; anything else throws
			// NumberFormatException, which the catch below prints.
			this.calendar.setTime(new Date(Long.parseLong(DemoGame.entryName)));
			// Calendar fields 2, 5 and 1 are MONTH, DAY_OF_MONTH and YEAR; MONTH is zero-based,
			// hence the + 1.
			StringBuffer strBuf = new StringBuffer();
			// month/day/year
			startTime = strBuf
									.append(this.calendar.get(2) + 1)
									.append("/")
									.append(this.calendar.get(5))
									.append("/")
									.append(this.calendar.get(1))
									.toString();
        
			url = new StringBuffer().append(DemoGame.demoUrl).append("?startTime=").append(startTime).toString();
			this.connection = (HttpConnection)Connector.open(url);
			this.stream = this.connection.openInputStream();
			this.connection.getType();
			// getLength returns -1 when the length is unknown, which sends reading into the
			// byte-by-byte loop below.
			int len = (int)this.connection.getLength();
			int rc = this.connection.getResponseCode();
			if(rc != 200)
			{
				throw new Exception((new StringBuffer())
								.append("Cannot connect ... ")
								.append(rc)
								.toString());
			} 
			str = "";
			if(len > 0)
			{
				byte buff[] = new byte[len];
				this.stream.read(buff);
				for(int i = 0; i < buff.length; i++)
				{
					str = (new StringBuffer()).append(str).append((char)buff[i]).toString();
				}
			} 
			else
			{
			
				int ch;
				while ((ch = this.stream.read()) != -1)
				{
					str = (new StringBuffer()).append(str).append((char)ch).toString();
				}
			}
       
        
			readScoreFromWeb = str;
			// The body must be bare digits; a trailing newline or space makes parseInt throw.
			DemoGame.reachedScore = Integer.parseInt(readScoreFromWeb);
        } 
        catch (Exception exception)
        {
             System.out.println((new StringBuffer()).append("Error in DemoConnect.run() =  ").append(exception).toString());
        }
        finally
		{
			try
			{
				if(this.stream != null)
				{
					this.stream.close();
					this.stream = null;
				}
				if(this.connection != null)
				{
					this.connection.close();
					this.connection = null;
				}
			}
			catch(Exception e)
			{
			}
		}
    }
}
