package com.gt.gtint.free.utils;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Pattern;

/** Class to represent product version in major, minor, and revision codes. */
public class Version implements Serializable, Comparable<Version>
{
    /** Serialized version of this class. */
    private static final long serialVersionUID = 1L;

    private int _major;
    private int _minor;
    private int _revision;

    private static final Pattern _versionParsePattern = Pattern.compile("\\.");

    /** Initializes a new instance of the {@link com.gt.gtint.free.utils.Version Version} class with version 0.0.0. */
    public Version()
    {
        this(0, 0, 0);
    }

    /** Initializes a new instance of the {@link com.gt.gtint.free.utils.Version Version} class.
     * 
     * @param major the initial major value of the new instance
     * @param minor the initial minor value of the new instance */
    public Version(int major, int minor)
    {
        this(major, minor, 0);
    }

    /** Initializes a new instance of the {@link com.gt.gtint.free.utils.Version Version} class.
     * 
     * @param major the initial major value of the new instance
     * @param minor the initial minor value of the new instance
     * @param revision the initial revision value of the new instance */
    public Version(int major, int minor, int revision)
    {
        this._major = major;
        this._minor = minor;
        this._revision = revision;
    }

    /** Returns whether or not the two versions are equal in major, minor, and revision values.
     * 
     * @return the result of the comparisson */
    @Override
    public boolean equals(Object other)
    {
        // Starts true so a same reference, which skips the field checks, counts as equal.
        boolean isEqual = true;

        if (!(other instanceof Version))
        {
            isEqual = false;
        }
        else
        {
            Version otherVersion = (Version)other;

            // Reference equality shortcut
            if (otherVersion != this)
            {
                if (_major != otherVersion._major ||
                    _minor != otherVersion._minor ||
                    _revision != otherVersion._revision)
                {
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    /** Returns a combination of the parts as a hash code.
     * 
     * @return a combination of the parts as a hash code */
    @Override
    public int hashCode()
    {
        // Consistent with equals, since it uses the same three fields; for 1.2.3 it gives
        // (1*37+2)*37+3 = 1446.
        return ((_major * 37) + _minor) * 37 + _revision;
    }

    /** Converts the value of the current {@link com.gt.gtint.free.utils.Version Version} object to its equivalent
     * {@link java.lang.String String} representation.
     * 
     * @return the string representation of the value of this instance, as specified by <i>format.</i> */
    @SuppressLint("DefaultLocale")
    @Override
    public String toString()
    {
        // Always prints three parts, so a Version built from "2" prints "2.0.0".
        return String.format("%d.%d.%d", _major, _minor, _revision);
    }

    /** Returns a new Version instance from the supplied string.
     * 
     * @param versionString the string to parse
     * @return a new Version instance from the supplied string. */
    public static Version fromString(String versionString)
    {
        Version res = new Version();
        // Splits on a literal dot; parts past the third are ignored.
        String[] nums = _versionParsePattern.split(versionString);

        try
        {
            if (nums.length > 0)
            {
                // A part that is not a number stops parsing, and later parts stay 0; "1.x.3" gives
                // 1.0.0, and "" gives 0.0.0.
                res._major = Integer.parseInt(nums[0]);

                if (nums.length > 1)
                {
                    res._minor = Integer.parseInt(nums[1]);

                    if (nums.length > 2)
                    {
                        res._revision = Integer.parseInt(nums[2]);
                    }
                }
            }
        }
        catch (NumberFormatException e) { /* keep the parts parsed so far */ }
        return res;
    }

    /** Compares the current instance with another object of the same type.
     * 
     * @param rhs the Version instance to compare with this instance
     * @return a number that indicates the relative values of the versions */
    @Override
    public int compareTo(Version rhs)
    {
        int result = 0;
        if (_major != rhs._major)
        {
            // Subtraction can overflow for parts far apart, such as large positive against large
            // negative values, giving the wrong sign.
            result = _major - rhs._major;
        }
        else if (_minor != rhs._minor)
        {
            result = _minor - rhs._minor;
        }
        else
        {
            result = _revision - rhs._revision;
        }
        return result;
    }

    /** Stream writer method for managing the serialization interface.
     * 
     * @param stream the stream being written to
     * @throws java.io.IOException thrown when the serialization fails */
    @SuppressWarnings("boxing")
    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        // A format marker written ahead of the fields; readObject reads it but does not check it.
        long version = 1L;
        stream.writeLong(version);
        stream.writeInt(_major);
        stream.writeInt(_minor);
        stream.writeInt(_revision);
    }

    /** Stream reader method for managing the serialization interface.
     * 
     * @param stream the stream being read from
     * @throws java.io.IOException thrown when the serialization fails
     * @throws java.lang.ClassNotFoundException thrown when the serialization fails */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        @SuppressWarnings("unused")
        long version = stream.readLong();
        // Fields must be read in the same order writeObject writes them.
        _major = stream.readInt();
        _minor = stream.readInt();
        _revision = stream.readInt();
    }

}
