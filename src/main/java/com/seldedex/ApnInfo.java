package com.seldedex;

/**
 * 
 * @describe: 封装APN名字、APN和类型
 */
public final class ApnInfo
{
    /**
     * Plain holder for name, APN and type. findApnId calls equals on each of them, so none may be
     * null there.
     */
    private String name;
    private String apn;
    private String type;

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final String getApn()
    {
        return apn;
    }

    public final void setApn(String apn)
    {
        this.apn = apn;
    }

    public final String getType()
    {
        return type;
    }

    public final void setType(String type)
    {
        this.type = type;
    }
}
