/*
 * Draws the service card variants on the composer passed in: a fill-level box drawn on a canvas,
 * an enabled card that may place that box first, a disabled card and a plain card. Each card reads
 * its LiveData or r_2 arguments through c0.b_2.b. It then opens nested row and column blocks on
 * composer1 and adds the icon, title and text pieces only when the value read for them is present.
 * Each function ends by handing the object returned by composer1.u(), when non-null, a local class
 * that calls the same function again with changed | 1.
 */
package app.servicecard;

import androidx.compose.ui.platform.h3_2;
import androidx.compose.ui.platform.o0_2;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.r_2;

import g0.a_2;
import g0.f_2;

import g1.c0_2;

import h9.v_2;

import l0.f1_2;
import l0.l0_2;
import l0.r0_2;
import l0.u1_2;
import l0.x0_2;

import compose.s_2;
import compose.t_2;
import compose.w_2;

import s1.d_2;
import s1.g_2;
import s1.n_2;
import s1.p_2;

import s9.l_2;

import t9.m_2;

import u.a2_2;
import u.e_2;
import u.g1_2;
import u.h_2;
import u.i1_2;
import u.i_2;
import u.k_2;
import u.v1_2;

import y0.q_2;

/**
 * 基础卡片组件：支持多种状态
 */
public abstract class ServiceCardComponents {
    /**
     * Decides from change bits whether to redraw. If so, it reuses or rebuilds a drawing callback
     * keyed on all three inputs and passes it with a modifier to n.c_2.a. changed holds one 3-bit
     * slot per parameter: 14 (bits 1 to 3) for color, 112 (bits 4 to 6) for cornerRadius and 896
     * (bits 7 to 9) for fillFraction.
     */
    public static final void waterBox(final long color, final float cornerRadius, final float fillFraction, i_2 composer, final int changed) {
        i_2 composer1 = composer.n(-1419294591);
        int $dirty = changed;
        // The composer is queried only for a parameter whose slot the caller left at zero. A true
        // result records 4, 32 or 256 in that slot and a false result records 2, 16 or 128; a slot
        // the caller already filled is kept as given.
        if ((changed & 14) == 0) {
            $dirty |= composer1.i(color) ? 4 : 2;
        }
        if ((changed & 112) == 0) {
            $dirty |= composer1.f(cornerRadius) ? 32 : 16;
        }
        if ((changed & 896) == 0) {
            $dirty |= composer1.f(fillFraction) ? 256 : 128;
        }
        // Skip when no input changed and the composer allows skipping
        if (($dirty & 731) == 146 && composer1.p()) {
            // 731 keeps the low two bits of each slot plus bits 0 and 9, and 146 is 2 + 16 + 128.
            // With all three queries false, $dirty is 146 and the body is skipped when p() also
            // holds. If color's query is true, $dirty is 148 and 148 & 731 = 144, so drawing runs.
            // A re-run passes changed | 1, and bit 0 always breaks the match.
            composer1.w();
        } else {
            // Z here and Y after the body sit behind the same k_2.O() test, so they stay paired on
            // every path.
            if (k_2.O()) {
                k_2.Z(-1419294591, $dirty, -1, "com.xiaomi.account.frame.interaction.view.componets.WaterBox (ServiceCardComponets.kt:33)");
            }
            f_2 modifier = t_2.j(f_2.G, 0.0f, 1, null);
            // The three inputs are put in one array (color through f1_2.f, cornerRadius through
            // g_2.b, fillFraction boxed) so that the loop below can hand each one to composer1.J.
            Object[] objArr = {f1_2.f(color), g_2.b(cornerRadius), Float.valueOf(fillFraction)};
            composer1.d(1618982084);
            boolean invalid$iv = false;
            // invalid$iv ORs the J result over all three values, so one true result is enough to
            // rebuild the callback.
            for (Object obj : objArr) {
                invalid$iv |= composer1.J(obj);
            }
            Object it = composer1.e();
            // A new WaterBoxDraw is built and stored with D when any J call returned true or when
            // e() returned i_2.a.a(). Otherwise the object from e() is reused, so the captured
            // color, cornerRadius and fillFraction are refreshed only when one of them was
            // flagged.
            if (invalid$iv || it == i_2.a.a()) {
                // Drawing callback: z casts its single argument to n0.e_2, forwards it to
                // drawWater and returns v_2.a.
                final class WaterBoxDraw extends t9.n_2 implements l_2 {
                    WaterBoxDraw() {
                        super(1);
                    }

                    @Override
                    public Object z(Object drawScope) {
                        drawWater((n0.e_2) drawScope);
                        return v_2.a;
                    }

                    public final void drawWater(n0.e_2 $this$Canvas) {
                        m_2.e($this$Canvas, "$this$Canvas");
                        // Every shape goes through the object from T().o(); the o() call here and
                        // m() at the end bracket the three shapes, so any new shape belongs
                        // between them.
                        x0_2 saver = $this$Canvas.T().o();
                        u1_2 waterBoxpaint = l0_2.a();
                        waterBoxpaint.s(l0.v1_2.a.a());
                        // The first shape spans from (0, 0) to the two extents read from the size
                        // with l_2.i and l_2.g, using the paint after s(l0.v1_2.a.a()) was
                        // applied.
                        saver.n(new k0.h_2(0.0f, 0.0f, k0.l_2.i($this$Canvas.T().l()), k0.l_2.g($this$Canvas.T().l())), waterBoxpaint);
                        waterBoxpaint.t(color);
                        // The second shape covers the same area with the paint set to color. Both
                        // corner values come from cornerRadius converted through N.
                        saver.q(0.0f, 0.0f, k0.l_2.i($this$Canvas.T().l()), k0.l_2.g($this$Canvas.T().l()), $this$Canvas.N(cornerRadius), $this$Canvas.N(cornerRadius), waterBoxpaint);
                        waterBoxpaint.e(r0_2.b.a());
                        waterBoxpaint.t(f1_2.b.d());
                        // The third shape uses e(r0_2.b.a()) and the f1_2.b.d() color. Its bottom
                        // is g(size) - fillFraction * g(size): with g(size) = 200 and fillFraction
                        // 0.3 it ends at 140. A fillFraction of 0 gives the full 200, 1 gives 0,
                        // and values above 1 give a negative coordinate.
                        saver.e(0.0f, 0.0f, k0.l_2.i($this$Canvas.T().l()), k0.l_2.g($this$Canvas.T().l()) - (fillFraction * k0.l_2.g($this$Canvas.T().l())), waterBoxpaint);
                        saver.m();
                    }
                }
                it = new WaterBoxDraw();
                composer1.D(it);
            }
            composer1.G();
            // The callback from the remember step is cast to l_2 and passed with the modifier from
            // t_2.j; 6 is the changed value sent to n.c_2.a.
            n.c_2.a(modifier, (l_2) it, composer1, 6);
            if (k_2.O()) {
                k_2.Y();
            }
        }
        // u() is read after both the skipped and the drawn path, so a restart block is registered
        // in either case whenever it returns non-null.
        g1_2 endRestartGroup = composer1.u();
        if (endRestartGroup != null) {
            final class WaterBoxRecompose extends t9.n_2 implements s9.p_2 {
                WaterBoxRecompose() {
                    super(2);
                }

                @Override
                public Object U(Object composerArg, Object changedArg) {
                    recompose((i_2) composerArg, ((Number) changedArg).intValue());
                    return v_2.a;
                }

                public final void recompose(i_2 composer2, int i) {
                    // changed | 1 sets bit 0, which makes the skip test fail on the re-run, so the
                    // box is drawn again.
                    ServiceCardComponents.waterBox(color, cornerRadius, fillFraction, composer2, changed | 1);
                }
            }
            endRestartGroup.a(new WaterBoxRecompose());
        }
    }

    /**
     * Reads five LiveData inputs and draws waterBox when percent holds a value. It then builds a
     * row holding one column. The column contains a top element, a row of icon and title, a lower
     * column of description and space text, and a trailing element. There is no change-bit test
     * here, so the whole body runs on every call.
     */
    public static final void enableCard(final LiveData enableIcon, final LiveData enableTitle, final LiveData enableDesc, final LiveData enableSpace, final LiveData percent, i_2 composer, final int changed) {
        // Each argument is passed with its own parameter name to m_2.e before composer1 is created
        // from composer.n.
        m_2.e(enableIcon, "enableIcon");
        m_2.e(enableTitle, "enableTitle");
        m_2.e(enableDesc, "enableDesc");
        m_2.e(enableSpace, "enableSpace");
        m_2.e(percent, "percent");
        i_2 composer1 = composer.n(1131900467);
        if (k_2.O()) {
            k_2.Z(1131900467, changed, -1, "com.xiaomi.account.frame.interaction.view.componets.EnableCard (ServiceCardComponets.kt:51)");
        }
        // Each LiveData goes through c0.b_2.b with the literal 8. The returned holders are read
        // with getValue at the point where their element is laid out.
        v1_2 iconState = c0.b_2.b(enableIcon, composer1, 8);
        v1_2 titleState = c0.b_2.b(enableTitle, composer1, 8);
        v1_2 descState = c0.b_2.b(enableDesc, composer1, 8);
        v1_2 spaceState = c0.b_2.b(enableSpace, composer1, 8);
        // percent is the only value read up front, because it decides whether waterBox runs before
        // the card layout starts.
        final Float f = (Float) c0.b_2.b(percent, composer1, 8).getValue();
        composer1.d(1402442208);
        // A null percent draws no box, but the d call before this test and the G after it run on
        // both paths, so their pairing holds. Any value, including 0, passes straight through as
        // fillFraction.
        if (f != null) {
            float it = f.floatValue();
            // Fill level taken from the percent value
            waterBox(d1.b_2.a(com.xiaomi.account.ColorRes.waterColor, composer1, 0), g_2.e(18), it, composer1, 48);
            v_2 unit = v_2.a;
        }
        composer1.G();
        f_2.a_2 modifierCompanion = f_2.G;
        // padding 16 is used twice: as the first value for the row's p.n_2.b modifier, and as the
        // size of the trailing element at the end of the outer column.
        float padding = 16;
        f_2 disableCardModifier = p.n_2.b(modifierCompanion, g_2.e(padding), 0.0f, 0.0f, 0.0f, 14, null);
        // Every layout block below follows one sequence. It starts with d(693286680) for rows or
        // d(-483455358) for columns, then d(-1323940314), three x() reads from o0_2, o(),
        // s(factory) or B(), r(), four a2_2.b writes, g(), the materializer call and two more d
        // calls. It is closed later by G, G, H, G, G. Every d in this method has one G and every o
        // has one H, so a block added or removed must keep that order.
        composer1.d(693286680);
        p.a_2 arrangementLocal = p.a_2.a;
        p.a_2.d_2 arrangement = arrangementLocal.c();
        a_2.a_3 alignmentCompanion = a_2.a;
        q_2 measurePolicy = p.r_2.a(arrangement, alignmentCompanion.e(), composer1, 0);
        composer1.d(-1323940314);
        d_2 density = (d_2) composer1.x(o0_2.c());
        n_2 layoutDirection = (n_2) composer1.x(o0_2.e());
        h3_2 viewConfiguration = (h3_2) composer1.x(o0_2.g());
        a1.a_2.a_3 companion = a1.a_2.s;
        s9.a_2 factory = companion.a();
        s9.q_2 materializer = y0.n_2.a(disableCardModifier);
        if (!(composer1.t() instanceof e_2)) {
            h_2.b();
        }
        composer1.o();
        // k() picks between s, which receives the factory from companion.a(), and B(); either way
        // r() follows.
        if (composer1.k()) {
            composer1.s(factory);
        } else {
            composer1.B();
        }
        composer1.r();
        i_2 composer2 = a2_2.a(composer1);
        // The four a2_2.b writes pair the measure policy, density, layout direction and view
        // configuration with companion accessors d, b, c and f. This pairing is repeated unchanged
        // in every block.
        a2_2.b(composer2, measurePolicy, companion.d());
        a2_2.b(composer2, density, companion.b());
        a2_2.b(composer2, layoutDirection, companion.c());
        a2_2.b(composer2, viewConfiguration, companion.f());
        composer1.g();
        // The materializer built from this block's modifier runs after g(), between the a2_2.b
        // writes and the block's content.
        materializer.w(i1_2.a(i1_2.b(composer1)), composer1, 0);
        composer1.d(2058660585);
        composer1.d(-678309503);
        s_2 rowScope = s_2.a;
        // The outer column takes its modifier from t_2.h on the companion, while the icon and
        // title row below uses the bare companion.
        f_2 fillMaxSizeModifier = t_2.h(modifierCompanion, 0.0f, 1, null);
        composer1.d(-483455358);
        q_2 columnMeasurePolicy = p.e_2.a(arrangementLocal.d(), alignmentCompanion.d(), composer1, 0);
        composer1.d(-1323940314);
        d_2 density2 = (d_2) composer1.x(o0_2.c());
        n_2 layoutDirection2 = (n_2) composer1.x(o0_2.e());
        h3_2 viewConfiguration2 = (h3_2) composer1.x(o0_2.g());
        s9.a_2 factory2 = companion.a();
        s9.q_2 materializer2 = y0.n_2.a(fillMaxSizeModifier);
        if (!(composer1.t() instanceof e_2)) {
            h_2.b();
        }
        composer1.o();
        if (composer1.k()) {
            composer1.s(factory2);
        } else {
            composer1.B();
        }
        composer1.r();
        i_2 composer3 = a2_2.a(composer1);
        a2_2.b(composer3, columnMeasurePolicy, companion.d());
        a2_2.b(composer3, density2, companion.b());
        a2_2.b(composer3, layoutDirection2, companion.c());
        a2_2.b(composer3, viewConfiguration2, companion.f());
        composer1.g();
        materializer2.w(i1_2.a(i1_2.b(composer1)), composer1, 0);
        composer1.d(2058660585);
        composer1.d(-1163856341);
        p.g_2 columnScope = p.g_2.a;
        // An element from w_2.a, sized through t_2.k with 20, is the column's first child, ahead
        // of the icon and title row.
        w_2.a(t_2.k(modifierCompanion, g_2.e(20)), composer1, 6);
        a_2.c_2 centerVertically = alignmentCompanion.c();
        composer1.d(693286680);
        // This row uses arrangement c() and the alignment from alignmentCompanion.c(), with 48 as
        // its changed value where the outer row passed 0.
        q_2 rowMeasurePolicy = p.r_2.a(arrangementLocal.c(), centerVertically, composer1, 48);
        composer1.d(-1323940314);
        d_2 density3 = (d_2) composer1.x(o0_2.c());
        n_2 layoutDirection3 = (n_2) composer1.x(o0_2.e());
        h3_2 viewConfiguration3 = (h3_2) composer1.x(o0_2.g());
        s9.a_2 factory3 = companion.a();
        s9.q_2 materializer3 = y0.n_2.a(modifierCompanion);
        if (!(composer1.t() instanceof e_2)) {
            h_2.b();
        }
        composer1.o();
        if (composer1.k()) {
            composer1.s(factory3);
        } else {
            composer1.B();
        }
        composer1.r();
        i_2 composer4 = a2_2.a(composer1);
        a2_2.b(composer4, rowMeasurePolicy, companion.d());
        a2_2.b(composer4, density3, companion.b());
        a2_2.b(composer4, layoutDirection3, companion.c());
        a2_2.b(composer4, viewConfiguration3, companion.f());
        composer1.g();
        materializer3.w(i1_2.a(i1_2.b(composer1)), composer1, 0);
        composer1.d(2058660585);
        composer1.d(-678309503);
        // A null icon id skips the image. The d(-131746525) and G pair around the test runs either
        // way, so the composer sees the same calls on both paths.
        Integer iconResId = (Integer) iconState.getValue();
        composer1.d(-131746525);
        if (iconResId != null) {
            n.d_2.a(d1.e_2.c(iconResId.intValue(), composer1, 0), null, t_2.l(modifierCompanion, g_2.e(32)), null, null, 0.0f, null, composer1, 440, 120);
            v_2 unit = v_2.a;
        }
        composer1.G();
        Integer titleResId = (Integer) titleState.getValue();
        composer1.d(449838882);
        if (titleResId != null) {
            // The title resource id is resolved through d1.f_2.b. It is shown with a leading
            // offset of 10, the titleColor resource, size p_2.c(18), weight l1.p_2.b.a() and
            // overflow r1.k_2.a.b().
            String titleText = d1.f_2.b(titleResId.intValue(), composer1, 0);
            int overflow = r1.k_2.a.b();
            t.c_2.b(titleText, p.n_2.b(modifierCompanion, g_2.e(10), 0.0f, 0.0f, 0.0f, 14, null), 0L, 0L, null, null, null, 0L, null, null, 0L, overflow, false, 1, null, new c0_2(d1.b_2.a(com.xiaomi.account.ColorRes.titleColor, composer1, 0), p_2.c(18), l1.p_2.b.a(), null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, 0L, null, 262136, null), composer1, 48, 3120, 22524);
            v_2 unit = v_2.a;
        }
        composer1.G();
        // This G, G, H, G, G run closes the icon and title row opened above.
        composer1.G();
        composer1.G();
        composer1.H();
        composer1.G();
        composer1.G();
        f_2 weightModifier = p.f_2.b(columnScope, modifierCompanion, 1.0f, false, 2, null);
        // The lower column takes arrangement a(), passes 6 as its changed value and uses the
        // modifier from p.f_2.b with 1.0f over columnScope.
        p.a_2.k_2 bottomArrangement = arrangementLocal.a();
        composer1.d(-483455358);
        q_2 columnMeasurePolicy2 = p.e_2.a(bottomArrangement, alignmentCompanion.d(), composer1, 6);
        composer1.d(-1323940314);
        d_2 density4 = (d_2) composer1.x(o0_2.c());
        n_2 localLayoutDirection = (n_2) composer1.x(o0_2.e());
        h3_2 localViewConfiguration = (h3_2) composer1.x(o0_2.g());
        s9.a_2 factory4 = companion.a();
        s9.q_2 materializer4 = y0.n_2.a(weightModifier);
        if (!(composer1.t() instanceof e_2)) {
            h_2.b();
        }
        composer1.o();
        if (composer1.k()) {
            composer1.s(factory4);
        } else {
            composer1.B();
        }
        composer1.r();
        i_2 composer5 = a2_2.a(composer1);
        a2_2.b(composer5, columnMeasurePolicy2, companion.d());
        a2_2.b(composer5, density4, companion.b());
        a2_2.b(composer5, localLayoutDirection, companion.c());
        a2_2.b(composer5, localViewConfiguration, companion.f());
        composer1.g();
        materializer4.w(i1_2.a(i1_2.b(composer1)), composer1, 0);
        composer1.d(2058660585);
        composer1.d(-1163856341);
        // desc and space are g1.a_2 values, each shown only when non-null and length() > 0, so an
        // empty value adds nothing. desc uses summaryColor at 14; space uses spaceColor at 22 with
        // weight l1.p_2.b.a().
        g1.a_2 desc = (g1.a_2) descState.getValue();
        composer1.d(-131745477);
        if (desc != null && desc.length() > 0) {
            t.c_2.a(desc, null, 0L, 0L, null, null, null, 0L, null, null, 0L, r1.k_2.a.b(), false, 1, null, null, new c0_2(d1.b_2.a(com.xiaomi.account.ColorRes.summaryColor, composer1, 0), p_2.c(14), null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, 0L, null, 262140, null), composer1, 0, 3120, 55294);
        }
        composer1.G();
        g1.a_2 space = (g1.a_2) spaceState.getValue();
        composer1.d(449840193);
        if (space != null && space.length() > 0) {
            t.c_2.a(space, null, 0L, 0L, null, null, null, 0L, null, null, 0L, r1.k_2.a.b(), false, 1, null, null, new c0_2(d1.b_2.a(com.xiaomi.account.ColorRes.spaceColor, composer1, 0), p_2.c(22), l1.p_2.b.a(), null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, 0L, null, 262136, null), composer1, 0, 3120, 55294);
        }
        composer1.G();
        // This run closes the lower column; the next element still belongs to the outer column.
        composer1.G();
        composer1.G();
        composer1.H();
        composer1.G();
        composer1.G();
        w_2.a(t_2.k(modifierCompanion, g_2.e(padding)), composer1, 6);
        // The first run here closes the outer column and the second closes the outer row, matching
        // the first two blocks opened at the top.
        composer1.G();
        composer1.G();
        composer1.H();
        composer1.G();
        composer1.G();
        composer1.G();
        composer1.G();
        composer1.H();
        composer1.G();
        composer1.G();
        if (k_2.O()) {
            k_2.Y();
        }
        // When u() returns null, the method returns without registering a restart block.
        g1_2 endRestartGroup = composer1.u();
        if (endRestartGroup == null) {
            return;
        }
        final class EnableCardRecompose extends t9.n_2 implements s9.p_2 {
            EnableCardRecompose() {
                super(2);
            }

            @Override
            public Object U(Object composerArg, Object changedArg) {
                recompose((i_2) composerArg, ((Number) changedArg).intValue());
                return v_2.a;
            }

            public final void recompose(i_2 composer6, int i) {
                // The re-run reuses the same five captured LiveData objects and sets bit 0 of
                // changed.
                ServiceCardComponents.enableCard(enableIcon, enableTitle, enableDesc, enableSpace, percent, composer6, changed | 1);
            }
        }
        final s9.p_2 block = new EnableCardRecompose();
        endRestartGroup.a(block);
    }

    /**
     * Reads an icon LiveData and two r_2 values, then lays out a row with one column of these
     * children: a 24 element, a 54-sized icon, a 12 element, the title, a 3 element and the
     * summary. The locals enableIcon, enableTitle and enableDesc hold the states of disableIcon,
     * mDisableTitle and mDisableSummary.
     */
    public static final void disableCard(final LiveData disableIcon, final r_2 mDisableTitle, final r_2 mDisableSummary, i_2 composer, final int changed) {
        m_2.e(disableIcon, "disableIcon");
        m_2.e(mDisableTitle, "mDisableTitle");
        m_2.e(mDisableSummary, "mDisableSummary");
        i_2 composer1 = composer.n(1808418218);
        if (k_2.O()) {
            k_2.Z(1808418218, changed, -1, "com.xiaomi.account.frame.interaction.view.componets.DisableCard (ServiceCardComponets.kt:130)");
        }
        v1_2 enableIcon = c0.b_2.b(disableIcon, composer1, 8);
        v1_2 enableTitle = c0.b_2.b(mDisableTitle, composer1, 8);
        v1_2 enableDesc = c0.b_2.b(mDisableSummary, composer1, 8);
        f_2.a_2 modifierCompanion = f_2.G;
        // The row's modifier gives p.n_2.b the value 16 first and zeros for the other three; the
        // column inside uses the bare companion.
        f_2 disableCardModifier = p.n_2.b(modifierCompanion, g_2.e(16), 0.0f, 0.0f, 0.0f, 14, null);
        composer1.d(693286680);
        p.a_2 arrangementLocal = p.a_2.a;
        p.a_2.d_2 arrangement = arrangementLocal.c();
        a_2.a_3 alignmentCompanion = a_2.a;
        q_2 measurePolicy = p.r_2.a(arrangement, alignmentCompanion.e(), composer1, 0);
        composer1.d(-1323940314);
        d_2 density = (d_2) composer1.x(o0_2.c());
        n_2 layoutDirection = (n_2) composer1.x(o0_2.e());
        h3_2 viewConfiguration = (h3_2) composer1.x(o0_2.g());
        a1.a_2.a_3 companion = a1.a_2.s;
        s9.a_2 factory = companion.a();
        s9.q_2 materializer = y0.n_2.a(disableCardModifier);
        if (!(composer1.t() instanceof e_2)) {
            h_2.b();
        }
        composer1.o();
        if (composer1.k()) {
            composer1.s(factory);
        } else {
            composer1.B();
        }
        composer1.r();
        i_2 composer2 = a2_2.a(composer1);
        a2_2.b(composer2, measurePolicy, companion.d());
        a2_2.b(composer2, density, companion.b());
        a2_2.b(composer2, layoutDirection, companion.c());
        a2_2.b(composer2, viewConfiguration, companion.f());
        composer1.g();
        materializer.w(i1_2.a(i1_2.b(composer1)), composer1, 0);
        composer1.d(2058660585);
        composer1.d(-678309503);
        s_2 rowScope = s_2.a;
        composer1.d(-483455358);
        q_2 columnMeasurePolicy = p.e_2.a(arrangementLocal.d(), alignmentCompanion.d(), composer1, 0);
        composer1.d(-1323940314);
        d_2 density2 = (d_2) composer1.x(o0_2.c());
        n_2 layoutDirection2 = (n_2) composer1.x(o0_2.e());
        h3_2 viewConfiguration2 = (h3_2) composer1.x(o0_2.g());
        s9.a_2 factory2 = companion.a();
        s9.q_2 materializer2 = y0.n_2.a(modifierCompanion);
        if (!(composer1.t() instanceof e_2)) {
            h_2.b();
        }
        composer1.o();
        if (composer1.k()) {
            composer1.s(factory2);
        } else {
            composer1.B();
        }
        composer1.r();
        i_2 composer3 = a2_2.a(composer1);
        a2_2.b(composer3, columnMeasurePolicy, companion.d());
        a2_2.b(composer3, density2, companion.b());
        a2_2.b(composer3, layoutDirection2, companion.c());
        a2_2.b(composer3, viewConfiguration2, companion.f());
        composer1.g();
        materializer2.w(i1_2.a(i1_2.b(composer1)), composer1, 0);
        composer1.d(2058660585);
        composer1.d(-1163856341);
        p.g_2 columnScope = p.g_2.a;
        w_2.a(t_2.k(modifierCompanion, g_2.e(24)), composer1, 6);
        // A null icon id skips the image, while the d(1635307104) and G pair still runs on both
        // paths.
        Integer iconResId = (Integer) enableIcon.getValue();
        composer1.d(1635307104);
        if (iconResId != null) {
            n.d_2.a(d1.e_2.c(iconResId.intValue(), composer1, 0), null, t_2.l(modifierCompanion, g_2.e(54)), null, null, 0.0f, null, composer1, 440, 120);
            v_2 unit = v_2.a;
        }
        composer1.G();
        w_2.a(t_2.k(modifierCompanion, g_2.e(12)), composer1, 6);
        Integer titleResId = (Integer) enableTitle.getValue();
        composer1.d(1635307419);
        // The title is resolved from its resource id and drawn with titleColor at 18 and weight
        // l1.p_2.b.a(). A null id leaves only the surrounding elements.
        if (titleResId != null) {
            t.c_2.b(d1.f_2.b(titleResId.intValue(), composer1, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, r1.k_2.a.b(), false, 1, null, new c0_2(d1.b_2.a(com.xiaomi.account.ColorRes.titleColor, composer1, 0), p_2.c(18), l1.p_2.b.a(), null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, 0L, null, 262136, null), composer1, 0, 3120, 22526);
            v_2 unit = v_2.a;
        }
        composer1.G();
        // The 3 element is placed even when the summary is null, unlike card, where it sits inside
        // the summary test.
        w_2.a(t_2.k(modifierCompanion, g_2.e(3)), composer1, 6);
        // The summary is read as a String and shown with disableSummaryColor at 14. No d call
        // precedes this test, so the G that follows is the first of the column's closing run.
        String summaryText = (String) enableDesc.getValue();
        if (summaryText != null) {
            t.c_2.b(summaryText, null, 0L, 0L, null, null, null, 0L, null, null, 0L, r1.k_2.a.b(), false, 1, null, new c0_2(d1.b_2.a(com.xiaomi.account.ColorRes.disableSummaryColor, composer1, 0), p_2.c(14), null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, 0L, null, 262140, null), composer1, 0, 3120, 22526);
            v_2 unit = v_2.a;
        }
        composer1.G();
        composer1.G();
        composer1.H();
        composer1.G();
        composer1.G();
        // This run closes the outer row opened at the top of the method.
        composer1.G();
        composer1.G();
        composer1.H();
        composer1.G();
        composer1.G();
        if (k_2.O()) {
            k_2.Y();
        }
        g1_2 endRestartGroup = composer1.u();
        if (endRestartGroup == null) {
            return;
        }
        final class DisableCardRecompose extends t9.n_2 implements s9.p_2 {
            DisableCardRecompose() {
                super(2);
            }

            @Override
            public Object U(Object composerArg, Object changedArg) {
                recompose((i_2) composerArg, ((Number) changedArg).intValue());
                return v_2.a;
            }

            public final void recompose(i_2 composer4, int i) {
                // The re-run reuses the three captured inputs and sets bit 0 of changed.
                ServiceCardComponents.disableCard(disableIcon, mDisableTitle, mDisableSummary, composer4, changed | 1);
            }
        }
        final s9.p_2 block = new DisableCardRecompose();
        endRestartGroup.a(block);
    }

    /**
     * Lays out one row holding a 16 element, the icon at 32, a 10 element and a column of title
     * and summary. title is a LiveData, while icon and summary are r_2 values.
     */
    public static final void card(final r_2 icon, final LiveData title, final r_2 summary, i_2 composer, final int changed) {
        m_2.e(icon, "icon");
        m_2.e(title, "title");
        m_2.e(summary, "summary");
        i_2 composer1 = composer.n(1529001654);
        if (k_2.O()) {
            k_2.Z(1529001654, changed, -1, "com.xiaomi.account.frame.interaction.view.componets.Card (ServiceCardComponets.kt:183)");
        }
        v1_2 iconState = c0.b_2.b(icon, composer1, 8);
        v1_2 titleState = c0.b_2.b(title, composer1, 8);
        v1_2 summaryState = c0.b_2.b(summary, composer1, 8);
        a_2.a_3 alignmentCompanion = a_2.a;
        a_2.c_2 centerVertically = alignmentCompanion.c();
        f_2.a_2 modifierCompanion = f_2.G;
        // n.b_2.a receives the cardBackgroundColor resource and the shape from q.g_2.c over
        // g_2.e(18). This is the only modifier the row's materializer uses.
        f_2 modifier = n.b_2.a(modifierCompanion, d1.b_2.a(com.xiaomi.account.ColorRes.cardBackgroundColor, composer1, 0), q.g_2.c(g_2.e(18)));
        composer1.d(693286680);
        p.a_2 arrangementLocal = p.a_2.a;
        // The row uses arrangement c() with the alignment from alignmentCompanion.c() and passes
        // 48 as its changed value.
        q_2 measurePolicy = p.r_2.a(arrangementLocal.c(), centerVertically, composer1, 48);
        composer1.d(-1323940314);
        d_2 density = (d_2) composer1.x(o0_2.c());
        n_2 layoutDirection = (n_2) composer1.x(o0_2.e());
        h3_2 viewConfiguration = (h3_2) composer1.x(o0_2.g());
        a1.a_2.a_3 companion = a1.a_2.s;
        s9.a_2 factory = companion.a();
        s9.q_2 materializer = y0.n_2.a(modifier);
        if (!(composer1.t() instanceof e_2)) {
            h_2.b();
        }
        composer1.o();
        if (composer1.k()) {
            composer1.s(factory);
        } else {
            composer1.B();
        }
        composer1.r();
        i_2 composer2 = a2_2.a(composer1);
        a2_2.b(composer2, measurePolicy, companion.d());
        a2_2.b(composer2, density, companion.b());
        a2_2.b(composer2, layoutDirection, companion.c());
        a2_2.b(composer2, viewConfiguration, companion.f());
        composer1.g();
        materializer.w(i1_2.a(i1_2.b(composer1)), composer1, 0);
        composer1.d(2058660585);
        composer1.d(-678309503);
        s_2 rowScope = s_2.a;
        // The leading and middle elements here are sized through t_2.m, while the column-based
        // cards size theirs through t_2.k.
        w_2.a(t_2.m(modifierCompanion, g_2.e(16)), composer1, 6);
        Integer resId = (Integer) iconState.getValue();
        composer1.d(-21719939);
        if (resId != null) {
            n.d_2.a(d1.e_2.c(resId.intValue(), composer1, 0), null, t_2.l(modifierCompanion, g_2.e(32)), null, null, 0.0f, null, composer1, 440, 120);
            v_2 unit = v_2.a;
        }
        composer1.G();
        w_2.a(t_2.m(modifierCompanion, g_2.e(10)), composer1, 6);
        // The inner column uses arrangement b() and passes 6 as its changed value.
        p.a_2.e_2 innerArrangement = arrangementLocal.b();
        composer1.d(-483455358);
        q_2 columnMeasurePolicy = p.e_2.a(innerArrangement, alignmentCompanion.d(), composer1, 6);
        composer1.d(-1323940314);
        d_2 density2 = (d_2) composer1.x(o0_2.c());
        n_2 layoutDirection2 = (n_2) composer1.x(o0_2.e());
        h3_2 viewConfiguration2 = (h3_2) composer1.x(o0_2.g());
        s9.a_2 factory2 = companion.a();
        s9.q_2 materializer2 = y0.n_2.a(modifierCompanion);
        if (!(composer1.t() instanceof e_2)) {
            h_2.b();
        }
        composer1.o();
        if (composer1.k()) {
            composer1.s(factory2);
        } else {
            composer1.B();
        }
        composer1.r();
        i_2 composer3 = a2_2.a(composer1);
        a2_2.b(composer3, columnMeasurePolicy, companion.d());
        a2_2.b(composer3, density2, companion.b());
        a2_2.b(composer3, layoutDirection2, companion.c());
        a2_2.b(composer3, viewConfiguration2, companion.f());
        composer1.g();
        materializer2.w(i1_2.a(i1_2.b(composer1)), composer1, 0);
        composer1.d(2058660585);
        composer1.d(-1163856341);
        p.g_2 columnScope = p.g_2.a;
        String titleText = (String) titleState.getValue();
        composer1.d(1158679030);
        // A null title skips the text, but the d(1158679030) and G pair still runs on both paths.
        if (titleText != null) {
            t.c_2.b(titleText, null, 0L, 0L, null, null, null, 0L, null, null, 0L, r1.k_2.a.b(), false, 1, null, new c0_2(d1.b_2.a(com.xiaomi.account.ColorRes.titleColor, composer1, 0), p_2.c(18), l1.p_2.b.a(), null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, 0L, null, 262136, null), composer1, 0, 3120, 22526);
            v_2 unit = v_2.a;
        }
        composer1.G();
        String summaryText = (String) summaryState.getValue();
        // The 3 element is inside this test, so a null summary leaves no gap under the title. With
        // no d before it, the G after it is the first of the column's closing run.
        if (summaryText != null) {
            w_2.a(t_2.k(modifierCompanion, g_2.e(3)), composer1, 6);
            t.c_2.b(summaryText, null, 0L, 0L, null, null, null, 0L, null, null, 0L, r1.k_2.a.b(), false, 1, null, new c0_2(d1.b_2.a(com.xiaomi.account.ColorRes.summaryColor, composer1, 0), p_2.c(14), null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, 0L, null, 262140, null), composer1, 0, 3120, 22526);
            v_2 unit = v_2.a;
        }
        composer1.G();
        composer1.G();
        composer1.H();
        composer1.G();
        composer1.G();
        // This run closes the row opened at the top; u() is read only after it.
        composer1.G();
        composer1.G();
        composer1.H();
        composer1.G();
        composer1.G();
        if (k_2.O()) {
            k_2.Y();
        }
        g1_2 endRestartGroup = composer1.u();
        if (endRestartGroup == null) {
            return;
        }
        final class CardRecompose extends t9.n_2 implements s9.p_2 {
            CardRecompose() {
                super(2);
            }

            @Override
            public Object U(Object composerArg, Object changedArg) {
                recompose((i_2) composerArg, ((Number) changedArg).intValue());
                return v_2.a;
            }

            public final void recompose(i_2 composer4, int i) {
                // The re-run reuses icon, title and summary as captured and sets bit 0 of changed.
                ServiceCardComponents.card(icon, title, summary, composer4, changed | 1);
            }
        }
        final s9.p_2 block = new CardRecompose();
        endRestartGroup.a(block);
    }
}
