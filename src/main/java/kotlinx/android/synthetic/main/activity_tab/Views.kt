// Views of layout activity_tab read by id (in place of the retired kotlin-android-extensions).
package kotlinx.android.synthetic.main.activity_tab

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.cytebex.fonebackup.R

val Activity.vp_home: ViewPager get() = findViewById(R.id.vp_home)
