/*
 * Same picture card as CardFragment, built on the support-library Fragment. The listener is set
 * through setOnClickBackCoverListener rather than taken from the activity, and the callback passes
 * this fragment so one listener can tell several cards apart. Photo and word live only in fields
 * and are not written to saved state, so a re-created fragment shows the default icon and an empty
 * word until setFrontCover is called again.
 */
package com.duowan.huanjuwan.whoisspyoffline;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.huanjuwan.shark.R;

public class CardSupportFragment extends Fragment
{
    /**
     * Receives the tapped card itself.
     */
    public interface OnClickBackCoverListener
    {
        void onClickBackCoverListener(Fragment fragment);
    }
    
    private ImageView                 mPictureImageView;
    private TextView                  mWordTextView;
    private View                      mFrontCover;
    private View                      mBackCover;
    
    private String                    mWord;
    private Bitmap                    mBitmap;
    
    /**
     * Null until setOnClickBackCoverListener is called; taps before then are dropped by the click
     * handler.
     */
    private OnClickBackCoverListener mBackCoverListener;
        
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.whoisspy_picture_card, container, false);
        mPictureImageView = (ImageView) rootView.findViewById(R.id.picture_imageview);
        mWordTextView = (TextView) rootView.findViewById(R.id.word_textview);
        mFrontCover = rootView.findViewById(R.id.front_cover_layout);
        mBackCover = rootView.findViewById(R.id.back_cover_imageview);
        
        mBackCover.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // A tap is reported only while the back face is visible.
                if (mBackCover.getVisibility() == View.VISIBLE)
                {
                    if (mBackCoverListener != null)
                    {
                        mBackCoverListener.onClickBackCoverListener(CardSupportFragment.this);
                    }
                }
            }
        });
        
        Log.d("CardFragment", "Call onCreateView");
        return rootView;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Draws the stored photo and word on resume; this depends on onCreateView having already
        // filled the view fields.
        refreshFrontCover();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        Log.d("CardFragment", "Call onStop");
    }
    
    /**
     * The values only appear after showFrontCover or the next onResume.
     */
    public void setFrontCover(Bitmap bitmap, String word)
    {
        mWord = word;
        mBitmap = bitmap;
    }
    
    private void refreshFrontCover()
    {
        if (null != mBitmap)
        {
            mPictureImageView.setImageBitmap(mBitmap);
        }
        else
        {
            mPictureImageView.setImageResource(R.drawable.default_icon);
        }
        
        // Null and empty words both leave the text blank.
        if (null != mWord && !mWord.equals(""))
        {
            mWordTextView.setText(mWord);
        }
        else
            mWordTextView.setText("");
    }
    
    public void showFrontCover()
    {
        refreshFrontCover();
        mFrontCover.setVisibility(View.VISIBLE);
        mBackCover.setVisibility(View.INVISIBLE);
    }
    
    public void showBackCover()
    {
        mFrontCover.setVisibility(View.INVISIBLE);
        mBackCover.setVisibility(View.VISIBLE);
    }
    
    public void setOnClickBackCoverListener(OnClickBackCoverListener listener)
    {
        mBackCoverListener = listener;
    }
}
