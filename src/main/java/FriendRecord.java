/*
 * Parses one friend's line of server fields into public values ready for display, and carries
 * static helpers used elsewhere. The helpers place components in a GridBagLayout, make sure a
 * resource exists through the default ResourceRegistry, resolve a file resource and create it when
 * missing, and name match files by player names and the current time. The parsing constructor
 * fills the numeric fields first, because the status and idle-time text are derived from them
 * afterwards. The no-argument constructor leaves every field null, false or zero.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Calendar;

public final class FriendRecord
{
    /**
     * Empty when values[0] is "-", the same test that makes playing false.
     */
    public String opponent;
    public boolean playing;
    public boolean ready;
    public Double rating;
    public Integer experience;
    public String idleTime;
    public String host;
    public String client;
    public String email;
    public String name;
    public String country;
    public String status;
    /**
     * Raw idle minutes and their split into hours and leftover minutes, kept only to build
     * idleTime.
     */
    private int idleMinutes;
    private int hours;
    private int minutes;

    public FriendRecord()
    {
    }

    public static void addToGrid(Container container, Component component,
                                     int gridx, int gridy, int gridwidth,
                                     int gridheight, int fill, int anchor,
                                     double weightx, double weighty, int top,
                                     int left, int bottom, int right)
    {
        // Insets are built only when top, left, bottom and right sum to more than zero. With all
        // zeros, the null passed on keeps the zero insets a new GridBagConstraints already has.
        addToGrid(container, component, gridx, gridy, gridwidth, gridheight,
                  fill, anchor, weightx, weighty,
                  ((top + bottom) + left + right) > 0
                  ? new Insets(top, left, bottom, right) : null);
    }

    public static void addToGrid(Container container, Component component,
                                     int gridx, int gridy, int gridwidth,
                                     int gridheight, int fill, int anchor,
                                     double weightx, double weighty,
                                     Insets insets)
    {
        // Constraints are registered with the layout before the component is added. The
        // container's layout must be a GridBagLayout, or the cast throws ClassCastException.
        final GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = gridx;
        constraints.gridy = gridy;
        constraints.gridwidth = gridwidth;
        constraints.gridheight = gridheight;
        constraints.fill = fill;
        constraints.anchor = anchor;
        constraints.weightx = weightx;
        constraints.weighty = weighty;

        if (insets != null)
        {
            constraints.insets = insets;
        }

        ((GridBagLayout) container.getLayout()).setConstraints(component,
                                                               constraints);
        container.add(component);
    }

    /**
     * Makes sure the resource exists. If it doesn't exist, it will
     * create it!
     *
     * @param path the path of the resource that must exist to this
     *             method
     *
     * @exception IOException if the resource does not exist and can't
     *            be created
     */
    public static void ensureResourceExists(String path) throws IOException
    {
        GameFile resource;

        try
        {
            // The default registry must hand back a GameFile. Any other resolver result is turned
            // into an IOException below.
            resource =
                (GameFile) ResourceRegistry.getDefault()
                                                   .resolve(path);
        }
        catch (ClassCastException e)
        {
            throw new IOException("ResourceResolverRegistry.getDefault() " +
                                  "returns non-file IResolver, can't handle");
        }

        // Does the resource exist?
        boolean resourceCreated = false;

        // An existing resource counts as success. Otherwise mkdirs creates it along with any
        // missing parent directories, so the path ends up a directory, and a false result means
        // nothing could be created.
        if (resource.exists())
        {
            resourceCreated = true;
        }
        else
        {
            // try to make the resource dirs
            resourceCreated = resource.getFile().mkdirs();
        }

        if (resourceCreated == false)
        {
            throw new IOException("can't create storage resource " +
                                  resource.getPath());
        }
    }

    /**
     * Resolves additional against base through the default registry and, when the result is
     * missing, creates it as an empty file. A creation failure reaches the caller only as an
     * IOException thrown by createNewFile.
     */
    public static GameFile resolveResource(String base, String additional)
        throws IOException
    {
        GameFile resource;

        try
        {
            resource =
                (GameFile) ResourceRegistry.getDefault()
                                                   .resolve(base, additional);
        }
        catch (ClassCastException e)
        {
            throw new IOException("ResourceResolverRegistry.getDefault() " +
                                  "returns non-file IResolver, can't handle");
        }

        if (resource.exists() == false)
        {
            resource.getFile().createNewFile();
        }

        return resource;
    }

    /**
     * Builds "white_vs_black_" followed by a 17-digit timestamp and ".match". The timestamp is the
     * year in four digits, then month, day, hour, minute and second as two digits each, then
     * milliseconds as three.
     */
    public static final String buildMatchFileName(String nameWhite,
                                                  String nameBlack)
    {
        // generate a filename to store the match data with
        final StringBuffer buffer =
            new StringBuffer().append(nameWhite).append("_vs_")
                              .append(nameBlack).append("_");
        // One Calendar snapshot supplies every field, so all parts come from the same instant.
        final Calendar calendar = Calendar.getInstance();
        final int millis = calendar.get(Calendar.MILLISECOND);
        // Pads milliseconds to three digits, e.g. 7 becomes "007" and 42 becomes "042".
        final String millisText =
            millis == 0 ? "000"
            : millis < 10 ? "00" + String.valueOf(millis)
            : millis < 100 ? "0" + String.valueOf(millis)
            : String.valueOf(millis);

        // Calendar.MONTH counts from 0, hence the +1 so that the first month is written "01".
        return buffer.append("" + calendar.get(Calendar.YEAR) +
                             pad2(calendar.get(Calendar.MONTH) + 1) +
                             pad2(calendar.get(Calendar.DAY_OF_MONTH)) +
                             pad2(calendar.get(Calendar.HOUR_OF_DAY)) +
                             pad2(calendar.get(Calendar.MINUTE)) +
                             pad2(calendar.get(Calendar.SECOND)) +
                             millisText)
                     .append(".match").toString();
    }

    /**
     * Left-pads a value below 10 with one zero, e.g. 5 gives "05"; 10 and above are returned as
     * plain digits.
     */
    private static final String pad2(int value)
    {
        if (value < 10)
        {
            // pad
            return (new StringBuffer(2)).append('0').append(value).toString();
        }
        else
        {
            return String.valueOf(value);
        }
    }

    /**
     * values needs at least 11 entries. "-" marks an empty field, and unparsable numbers fall back
     * to rating 1500, experience 0 and idle time 0.
     */
    public FriendRecord(String userName, String[] values)
    {
        this.name = userName;
        this.opponent = emptyIfDash(values[0]);
        // A friend counts as playing exactly when values[0] holds an opponent rather than "-".
        playing = !("-".equals(values[0]));
        // Only the exact text "1" marks ready; anything else, "-" included, leaves it false.
        ready = "1".equals(values[2]);

        try
        {
            rating = new Double(values[4]);
        }
        catch (NumberFormatException e)
        {
            rating = new Double(1500);
        }

        try
        {
            experience = Integer.valueOf(values[5]);
        }
        catch (NumberFormatException e)
        {
            experience = Integer.valueOf("0");
        }

        try
        {
            idleMinutes = Integer.parseInt(values[6]);
        }
        catch (NumberFormatException e)
        {
            idleMinutes = 0;
        }

        // host is kept as received, while client has its "-" placeholder blanked; email is copied
        // as is.
        host = values[8];
        client = emptyIfDash(values[9]);
        email = values[10];
        // The country code is looked up from the host field, values[8].
        country = CountryCodes.getCode(values[8]);
        // Playing takes precedence over ready, and ready "1" shows as "Ready".
        status = playing ? "Playing" : (ready ? "Ready" : "On-Line");

        hours = idleMinutes / 60;
        minutes = idleMinutes % 60;
        // Formats the idle time as hours and zero-padded minutes, e.g. 125 minutes gives "2:05".
        idleTime =
                (((new StringBuffer().append(String.valueOf(hours)).append(":")
                                    .append(minutes < 10
                                  ? "0" + String.valueOf(minutes)
                                  : String.valueOf(minutes))).toString()));
    }

    /**
     * Turns the "-" placeholder into an empty string and returns any other input, null included,
     * unchanged.
     */
    private static String emptyIfDash(String input)
    {
        if ("-".equals(input))
        {
            return "";
        }
        else
        {
            return input;
        }
    }
}
