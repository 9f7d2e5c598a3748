/*
 * Decides whether hot comments run during video playback and holds the one controller currently
 * showing them. The on/off flag is read from app config when the singleton is first created, and
 * is written back whenever showHotComment changes it. setCurController stops the previous
 * controller before taking the new one, and updateTime forwards the playback clock to it. Both do
 * nothing while the flag is off.
 */
package com.zenbedor.ui.video;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;

public class AnimHotCommentMgr
{

    private static AnimHotCommentMgr g_instance = null;
    HotCommentController             curcontroller;
    boolean bshow=true;
    private AnimHotCommentMgr()
    {
        bshow=ConfMgr.getBoolValue("appconfig", "showanimhotcomment", true);
    }
    
    public static AnimHotCommentMgr getInstance()
    {
        if (g_instance == null)
        {
            g_instance = new AnimHotCommentMgr();
        }
        return g_instance;
    }
    
    /**
     * The controller must be non-null, since setAnim is called on it directly.
     */
    public void setCurController(HotCommentController controller,VideoItem videoitem)
    {
        if(!bshow)
            return ;
        if(curcontroller!=null)
        {
            curcontroller.stop();
        }
        this.curcontroller=controller;
        curcontroller.setAnim(videoitem);
    }
    
    public void updateTime()
    {
        if(!bshow)
            return ;
        if(curcontroller!=null)
        {
            curcontroller.updateTime();
        }
    }
    
    public void showHotComment(boolean bShow)
    {
        // Turning on only sets the flag. No controller is attached until the next setCurController
        // call, so the change takes effect with the next video.
        if(bShow)
        {
            bshow=true;
            BaseToast.show("下个视频生效");
        }else
        {
            // Turning off stops and drops the current controller at once.
            if(curcontroller!=null)
            {
                curcontroller.stop();
            }
            bshow=false;
            curcontroller=null;
        }
        
        ConfMgr.setBoolValue("appconfig", "showanimhotcomment", bshow,false);
    }
    
    public boolean isShowHotComment()
    {
        return bshow;
    }
}
